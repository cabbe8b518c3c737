/*
 * Shows a two-column pull-to-refresh grid of either the user's own videos or hot videos, chosen by
 * the Activity_Type extra, with paging, playback in a dialog and sharing. requestData asks for a
 * page starting at offset mStart. The reply reaches handleVideoList through receiveMessage; that
 * method resets or extends listVideo, decides whether more pages exist and hands the list to
 * VideoAdapter. Item and share clicks store the chosen video in mVideoInfo, which playVideo and
 * listenerShare read later. Share results arrive in onBackShare.
 */
package com.pelrimex.hizhua.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.pullrefresh.PullToRefreshBase;
import com.xy.pullrefresh.PullToRefreshGridView;
import com.pelrimex.adapter.VideoAdapter;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.core.ShareHelper;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.view.DialogVideoPlay;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.VideoInfo;
import com.pelrimex.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频 - 获得，热招中
 *
 * 分享
 */
public class ActVideoList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<GridView>, VideoAdapter.OnItemActionListener , DialogVideoPlay.onShareClick {
    /**
     * Below 10000, so receiveMessage dispatches it without the RequestResult check; its case does
     * nothing.
     */
    private static final int Msg_Video_Play = 27;//播放视频

    @BindView(R.id.listitem) PullToRefreshGridView listItem;
    @BindView(R.id.tv_hint) TextView tv_hint;

    private VideoAdapter adapter;
    //获得，热招
    String type;
    /**
     * Offset of the next page request: 0 reloads from the start, otherwise it is the number of
     * items already in the adapter.
     */
    private int mStart = 0;


    /**
     * Null until the first successful reply, so the adapter is built with null in init.
     */
    private List<VideoInfo> listVideo;

    private final int Msg_Video_List = 10001;
    /**
     * Total number of videos reported by the server, compared with the loaded count to decide
     * whether pull-up paging stays on.
     */
    private int total = 0;


    //分享
    ShareDialog mDialogShare;
    DialogVideoPlay mDialogVideoPlay;
    /**
     * The video the current play or share action applies to; it is set just before the dialog that
     * uses it.
     */
    VideoInfo mVideoInfo;
    private ShareHelper mShareHelper;


    @Override
    protected void receiveBadRequest(Message msg) {
        listItem.onPullDownRefreshComplete();
        listItem.onPullUpRefreshComplete();
    }

    @Override
    protected void receiveMessage(Message message) {
        RequestResult result = null;

        // Replies above 10000 close the progress dialog; a status other than 200 ends both refresh
        // indicators and shows a toast.
        if (message.what > 10000) {
            result = (RequestResult) message.obj;
            closeProgressDialog();
            if (result.status != 200) {
                listItem.onPullDownRefreshComplete();
                listItem.onPullUpRefreshComplete();
                showToast(R.string.bad_request);
                return;
            }
        }

        switch (message.what) {
            case Msg_Video_List:
                handleVideoList(result);
                break;
            case Msg_Video_Play:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_list);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mShareHelper != null)
            mShareHelper.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Dialogs are closed when leaving the screen, and the share helper is paused only if a
        // share has already created it.
        closeDialog(mDialogVideoPlay);
        closeDialog(mDialogShare);
        if (mShareHelper != null)
            mShareHelper.pause();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to this running activity go to the share helper once one exists.
        if (mShareHelper != null)
            mShareHelper.handleActivityResult(intent, this);
    }

    private void init() {
        ButterKnife.bind(this);
        // "my_videos" selects the user's own videos; any other value, or no extra, selects hot
        // videos.
        type = getIntent().getStringExtra("Activity_Type");
        listItem.setOnRefreshListener(this);
        listItem.setHasMoreData(true);// 表示有加载更多的数据
        listItem.setScrollLoadEnabled(true);

        GridView listView = listItem.getRefreshableView();
        listView.setCacheColorHint(0);
        // Two columns, with 10 dp spacing between cells and 10 dp padding on every side.
        listView.setNumColumns(2);

        int hor = DisplayUtil.dp(10.0F);
        listView.setHorizontalSpacing(hor);
        listView.setVerticalSpacing(hor);
        listView.setPadding(hor, hor, hor, hor);

        if ("my_videos".equals(type)) {
            initTopBar(R.string.t_my_video, true);
            adapter = new VideoAdapter(this, listVideo, this, true);
        } else {
            initTopBar(R.string.t_hot_video, true);
            adapter = new VideoAdapter(this, listVideo, this, false);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The first page is requested right away with mStart at 0.
        requestData();

        // Listens for the share-back notification under the name of the public onBackShare method
        // below, which receives the share result.
        addNotification(ResourceUtil.getString(R.string.n_share_back), "onBackShare");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every click shows the same placeholder toast, whichever view was clicked.
        showToast(R.string.please_expect);
    }

    private void handleVideoList(RequestResult result) {
        if (result.isOk()) {
            total = result.total;
            listItem.onPullDownRefreshComplete();
            listItem.onPullUpRefreshComplete();
            if(null == listVideo){
                listVideo = new ArrayList<>();
            }
            // Offset 0 means a fresh load, so earlier videos are dropped before the new page is
            // added.
            if(mStart == 0){
                listVideo.clear();
            }

            List<VideoInfo> list = JsonUtils.parseArray(result.data, VideoInfo.class);
            // An empty page ends paging. When it is a first page, the hint and the adapter are
            // updated before returning.
            if (ListUtil.isEmpty(list)) {
                listItem.setHasMoreData(false);
                if (mStart == 0) {
                    tv_hint.setVisibility(View.VISIBLE);
                    adapter.setVideos(listVideo);
                }
                return;
            }

            listVideo.addAll(list);
            int n = ListUtil.size(listVideo);
            if(n > 0){
                tv_hint.setVisibility(View.GONE);
            }else{
                tv_hint.setVisibility(View.VISIBLE);
            }
            // For example, with a total of 25 and 20 videos loaded, paging stays on; once 25 are
            // loaded it turns off.
            if(n < total ){
                listItem.setHasMoreData(true);// 表示有加载更多的数据
            }else{
                listItem.setHasMoreData(false);
            }

            adapter.setVideos(listVideo);
        } else {
            listItem.onPullDownRefreshComplete();
            listItem.onPullUpRefreshComplete();
            showDialogTips(result.toErrorStr());
        }
    }

    //刷新相关
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-down restarts from the first page, and handleVideoList then clears the old list.
        mStart = 0;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-up asks for the page after the items the adapter holds now; without an adapter it
        // starts at 0.
        this.mStart = null == adapter ? 0 : adapter.getCount();
        requestData();
    }

    private void requestData() {
        if ("my_videos".equals(type)) {
            // Both requests share Msg_Video_List, so one handler serves own videos and hot videos.
            getRequest().requestMyVideos(Msg_Video_List, mStart, AppConfig.pageSize);
        } else {
            getRequest().requestHotVideos(Msg_Video_List, mStart, AppConfig.pageSize);
        }
    }



    @Override
    public void onShareClick(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        if(null != mDialogVideoPlay && mDialogVideoPlay.isShowing()){
            mDialogVideoPlay.close();
        }
        if (mDialogShare == null) {
            mDialogShare = new ShareDialog(mContext);
        }
        mDialogShare.setListener(listenerShare);
    }



    private void playVideo() {
        // Returns while the activity is finishing so no dialog is created on a closing window.
        if(isFinishing()){
            return;
        }
        if(null != mDialogVideoPlay && mDialogVideoPlay.isShowing()){
            mDialogVideoPlay.close();
        }
        // A new dialog is created for every play.
        mDialogVideoPlay = new DialogVideoPlay(this);
        StatsHelper.trackEvent("play_video_in_find");
        // Only own videos pass this activity as the dialog's share callback; hot videos pass null.
        if ("my_videos".equals(type)) {
            mDialogVideoPlay.show(mVideoInfo, this);
        } else {
            mDialogVideoPlay.show(mVideoInfo, null);
        }
    }

    @Override
    public void ItemClick(int position) {
        mVideoInfo = (VideoInfo) adapter.getItem(position);
        playVideo();
    }

    @Override
    public void ShareClick(int position) {
        // Sharing needs a logged-in user; otherwise the login screen opens with a normal-login
        // flag and no video is stored.
        if (isUerLogin()) {
            mVideoInfo = (VideoInfo) adapter.getItem(position);
            if (mDialogShare == null) {
                mDialogShare = new ShareDialog(mContext);
            }
            mDialogShare.setListener(listenerShare);
        } else {
            mIntent = new Intent(this, ActLogin.class);
            mIntent.putExtra("Action_From_To", "Login_2_Normal");
            startActivity(mIntent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }




    // index: 1 = friend, 2 = moments, 3 = weibo
    final ShareDialog.ShareListener listenerShare = new ShareDialog.ShareListener() {
        @Override
        public void check(int index) {
            if (mDialogShare !=null)
                mDialogShare.close();
            // Weibo needs no WeChat check; indexes 1 and 2 go through WeChat only when its status
            // is "ok", and otherwise the status text itself is shown as the tip.
            if (3 == index) {
                shareVideoByWeibo(mVideoInfo);
            } else {
                String status = getShareHelper().getWxShareStatus();
                if (status.equals("ok")) {
                    StatsHelper.trackEvent("share_from_video");
                    switch (index) {
                        // The WeChat shares are only sent for own videos; for hot videos these
                        // cases do nothing.
                        case 1:
                            if ("my_videos".equals(type)) {
                                shareVideoByWx(mVideoInfo, 1);
                            }
                            break;
                        case 2:
                            if ("my_videos".equals(type)) {
                                shareVideoByWx(mVideoInfo, 2);
                            }
                            break;
                    }
                } else {
                    showDialogTips(status);
                }
            }
        }

        @Override
        public void onClose() {
            if (mDialogShare !=null)
                mDialogShare.close();
        }
    };

    private void shareVideoByWx(VideoInfo prizeInfo, int shareIndex) {
        ShareInfo shareInfo = getShareHelper().buildVideoShareInfo(prizeInfo, shareIndex);
        // When buildVideoShareInfo returns null, a generic app error is shown instead of sharing.
        if (shareInfo == null) {
            showDialogTips(R.string.error_app);
            return;
        }

        getShareHelper().shareWebpage(shareInfo);
    }

    private void shareVideoByWeibo(VideoInfo prizeInfo) {
        ShareInfo shareInfo = getShareHelper().buildVideoShareInfo(prizeInfo, 3);
        if (shareInfo == null) {
            showDialogTips(ErrorMessages.getErrorMessage(10020));
            return;
        }

        // The progress dialog shown here is closed by onBackShare when the result arrives.
        showProgressDialog();
        getShareHelper().shareWeiboWithImage(shareInfo, prizeInfo.getPrizeCover());
    }

    private ShareHelper getShareHelper() {
        // Created on first use; the lifecycle methods check for null because it may not exist yet.
        if (mShareHelper == null)
            mShareHelper = new ShareHelper(this);
        return mShareHelper;
    }


    public void onBackShare(Object object) {
        // Ignored while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        closeProgressDialog();
        // Anything that is not a ShareCallBack counts as a failure.
        if (object == null || !(object instanceof ShareCallBack)) {
            showDialogTips(R.string.error_share_fail);
        } else {
            ShareCallBack callBack = (ShareCallBack) object;
            // Code 0 reports success and code 2 reports failure, each after 1000 ms; any other
            // code is silent. The delayed runnables check isFinishing and isShowIng again because
            // the activity may have left the screen in the meantime.
            switch (callBack.code) {
                case 0: {

                    _handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing() && isShowIng) {
                                showToast(R.string.share_success);
                            }
                        }
                    }, 1000);
                }
                break;
                case 2:
                    _handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing() && isShowIng) {
                                showDialogTips(R.string.error_share_fail);
                            }
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    }


}
