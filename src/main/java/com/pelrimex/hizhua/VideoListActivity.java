/*
 * Shows a two-column, pull-to-refresh grid of prize videos, either the user's own or everyone's,
 * chosen by the "Activity_Type" extra and fetched page by page using pageIndex. requestData sends
 * a request tagged Msg_Video_List; receiveMessage gets the reply, steps the page back and toasts
 * on a non-200 status, and otherwise hands it to handleVideoList, which merges the page into
 * listVideo and decides whether more can load. Tapping a tile plays it in a VideoPlayDialog, and
 * the share button opens a ShareDialog after a login check. The share listener routes to WeChat or
 * Weibo using mVideoInfo, which both paths share, and results return through the notification
 * center to onBackShare.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelrimex.util.DrawableUtil;
import com.pelrimex.util.ListUtil;
import com.pelrimex.util.ScreenUtil;
import com.pelrimex.util.ShareHelper;
import com.pelrimex.util.ShareUtil;
import com.pelrimex.util.StatisticsUtil;
import com.pelrimex.util.UserManager;
import com.pelrimex.adapter.VideoGridAdapter;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.info.RequestResult;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.VideoInfo;
import com.pelrimex.pullrefresh.PullToRefreshBase;
import com.pelrimex.pullrefresh.PullToRefreshGridView;
import com.pelrimex.view.VideoPlayDialog;
import com.pelrimex.view.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 中奖视频列表页面
 */
public class VideoListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, VideoGridAdapter.VideoAdapterListener,
        PullToRefreshBase.OnRefreshListener<GridView>, VideoPlayDialog.VideoPlayListener {
    private PullToRefreshGridView listItem;
    private GridView gridView;
    /**
     * Zero-based page sent with each request: pull-up adds one, pull-down resets it to 0, and a
     * failed list request takes it back down so the next load asks for the same page again.
     */
    private int pageIndex = 0;// 页号
    private List<VideoInfo> listVideo;
    private VideoGridAdapter adapter;

    /**
     * Above 10000, so receiveMessage treats it as a network reply whose RequestResult is in
     * msg.obj.
     */
    private final int Msg_Video_List = 10001;
    private static final int Msg_Video_Play = 27;
    /**视频列表数目*/
    private int total = 0;

    VideoPlayDialog mDialogVideoPlay;
    ShareDialog mDialogShare;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    /**视频种类 我的中奖视频或全部中奖视频*/
    String type;
    ShareHelper sinaUitl;
    /**
     * Video last tapped or chosen for sharing; set before the play or share dialog opens and read
     * later by playVideo and the share listener.
     */
    VideoInfo mVideoInfo;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = null;
        // Only codes above 10000 carry a RequestResult; for any other code result stays null.
        if (msg.what > 10000) {
            result = (RequestResult) msg.obj;
            closeProgressDialog();
            if (result.status != 200) {
                if (msg.what == Msg_Video_List) {
                    listItem.onRefreshComplete();
                    listItem.onLoadComplete();
                    // Reverses the increment from onPullUpToRefresh so the failed page is retried;
                    // on page 0 nothing is subtracted, so the index never goes negative.
                    if (pageIndex > 0) {
                        pageIndex -= 1;
                    }
                }
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Video_List:
                handleVideoList(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both dialogs are dismissed whenever the activity leaves the foreground.
        closeDialog(mDialogVideoPlay);
        closeDialog(mDialogShare);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returning intent to the Weibo share helper so it can report the share result;
        // sinaUitl is created in init during onCreate.
        sinaUitl.handleIntent(intent, this);
    }

    /** 初始化资源 */
    private void init() {
        ButterKnife.bind(this);
        type = getIntent().getStringExtra("Activity_Type");
        listItem = (PullToRefreshGridView) this
                .findViewById(R.id.listitem);
        listItem.setOnRefreshListener(this);
        listItem.setHasMoreData(true);
        listItem.setScrollLoadEnabled(true);

        gridView = listItem.getRefreshableView();
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(2);

        int margin = ScreenUtil.dp2px(10f);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        gridView.setPadding(margin, margin, margin, margin);

        // "my_videos" selects the title and the adapter's last flag; any other value, including a
        // missing extra, means the all-videos list.
        if ("my_videos".equals(type)) {
            initTopBarBack("我的中奖视频");
            // listVideo has not been assigned yet at this point; the adapter gets the loaded list
            // later through setData.
            adapter = new VideoGridAdapter(this, listVideo, this, getImageLoader(), true);
        } else {
            initTopBarBack("全部中奖视频");
            adapter = new VideoGridAdapter(this, listVideo, this, getImageLoader(), false);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // Loads page 0 as soon as the screen opens.
        requestData();

        sinaUitl = new ShareHelper(this);
        // Removing before adding leaves this activity registered only once for the share-result
        // notification.
        getApp().getNotificationCenter().removeObserver(this, "Notification_Share_Back");
        // 分享结果按方法名回调 onBackShare
        getApp().getNotificationCenter().addObserver(this, "Notification_Share_Back",  "onBackShare");
    }

    @Override
    public void onClick(View v) {
        v.getId();
        showToast(R.string.please_expect);
    }

    private void handleVideoList(RequestResult result) {
        if (result.status == 200) {
            total = result.total;
            // 完成刷新
            listItem.onRefreshComplete();
            listItem.onLoadComplete();

            if (listVideo == null) {
                listVideo = new ArrayList<>();
            }
            // Page 0 replaces the list, so a pull-down refresh drops earlier pages; later pages
            // are appended.
            if (pageIndex == 0) {
                listVideo.clear();
            }
            List<VideoInfo> list = JSON.parseArray(result.data, VideoInfo.class);
            // An empty or unparsable page adds nothing and means there is no more data.
            boolean emptyPage = list == null || list.size() == 0;
            if (!emptyPage) {
                listVideo.addAll(list);
            }
            // The hint view is shown only when no videos are loaded.
            if (listVideo != null && listVideo.size() > 0) {
                tv_hint.setVisibility(View.GONE);
            } else {
                tv_hint.setVisibility(View.VISIBLE);
            }

            // 设置是否还有更多数据加载
            if (!emptyPage && ListUtil.size(listVideo) < total) {
                // Example: with total 25 and 20 videos loaded, scroll loading stays on; once 25
                // are loaded, or a page comes back empty, it is switched off.
                listItem.setHasMoreData(true);
            } else {
                listItem.setHasMoreData(false);
            }
            adapter.setData(listVideo);
        } else {
            showDialogTips(result.toErrorStr());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // Pull-down always restarts from the first page.
        pageIndex = 0;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // Pull-up asks for the next page; receiveMessage undoes this if the request fails.
        pageIndex += 1;
        requestData();
    }

    private void requestData() {
        if ("my_videos".equals(type)) {//我的中奖视频
            getRequest().requestMyVideos(Msg_Video_List, pageIndex, AppConfig.pageSize);
        } else {// 全部中奖视频
            getRequest().requestAllVideos(Msg_Video_List, pageIndex, AppConfig.pageSize);
        }
    }

    @Override
    public void onShareClick(VideoInfo info) {
        mVideoInfo = info;

        // The player is closed before the share dialog opens, so the two are never shown together
        // from this path.
        if (mDialogVideoPlay != null && mDialogVideoPlay.isShowing()) {
            mDialogVideoPlay.close();
        }

        if (mDialogShare == null) {
            // The share dialog is created lazily once and then reused, here and in ShareClick.
            mDialogShare = new ShareDialog(mContext);
        }
        mDialogShare.show(listenerShare);
    }

    final ShareDialog.ShareActionListener listenerShare = new ShareDialog.ShareActionListener() {
        @Override
        public void check(int shareType) {
            if (mDialogShare != null) {
                mDialogShare.close();
            }

            // Type 3 is Weibo and skips checkShareState; types 1 and 2 proceed only when that
            // check returns "ok", otherwise its text is shown as the error.
            if (3 == shareType) {
                shareVideoByWeibo(mVideoInfo);
            } else {
                String result = ShareUtil.checkShareState();
                if (result.equals("ok")) {// 可以分享
                    StatisticsUtil.onEvent("share_from_video");
                    switch (shareType) {
                        case 1://微信好友
                            // WeChat sharing only happens in the "my_videos" list; in the
                            // all-videos list these choices record the statistics event and stop.
                            if ("my_videos".equals(type)) {
                                shareVideoByWx(mVideoInfo, 1);
                            }
                            break;
                        case 2://微信朋友圈
                            if ("my_videos".equals(type)) {
                                shareVideoByWx(mVideoInfo, 2);
                            }
                            break;
                        default:
                            break;
                    }
                } else { // 不可以分享
                    showDialogTips(result);
                }
            }
        }

        @Override
        public void onClose() {
            if (mDialogShare != null) {
                mDialogShare.close();
            }
        }
    };

    // 播放视频
    private void playVideo() {
        if (!isFinishing()) {
            if (mDialogVideoPlay != null && mDialogVideoPlay.isShowing()) {
                mDialogVideoPlay.close();
            }
            mDialogVideoPlay = new VideoPlayDialog(this);
            StatisticsUtil.onEvent("play_video_in_find");
            if ("my_videos".equals(type)) {
                // Only the own-videos list passes this activity as the player's listener; the
                // all-videos list passes null.
                mDialogVideoPlay.play(mVideoInfo, this);
            } else {
                mDialogVideoPlay.play(mVideoInfo, null);
            }
        }
    }

    @Override
    public void ItemClick(int position) {
        mVideoInfo = (VideoInfo) adapter.getItem(position);
        playVideo();
    }

    @Override
    public void ShareClick(int position) {
        // When no user is logged in, the login screen opens instead of the share dialog.
        if (isUerLogin()) {
            mVideoInfo = (VideoInfo) adapter.getItem(position);
            if (mDialogShare == null) {
                mDialogShare = new ShareDialog(mContext);
            }
            mDialogShare.show(listenerShare);
        } else {
            mIntent = new Intent(this, LoginActivity.class);
            mIntent.putExtra("Action_From_To", "Login_2_Normal");
            startActivity(mIntent);
        }
    }

    // 微信分享
    private void shareVideoByWx(VideoInfo shareVideoInfo, int type) {
        UserInfo info = UserManager.getUserInfo();
        // Without stored user info nothing is shared and a generic error is shown.
        if (info == null) {
            showDialogTips(R.string.error_app);
        } else {
            ShareInfo sInfo = new ShareInfo();
            sInfo.setShareType(type);
            sInfo.setNick(info.getNick());
            sInfo.setChannel(UserManager.getChannel());
            sInfo.setImgUrl(info.getImgUrl());
            sInfo.setPrize(shareVideoInfo.getPrizeName());
            sInfo.setPrizeId(shareVideoInfo.getPrizeId());
            sInfo.setMid(shareVideoInfo.getMid());
            sInfo.setVideo(shareVideoInfo.getGrabVideo());
            sInfo.setRecmdCode(info.getRecmdCode());
            sInfo.setType("shareVideo");
            ShareUtil.shareToWx(sInfo);
        }
    }

    /**
     * 加载奖品封面图片后分享到微博，加载失败时不带图片分享
     *
     * @param info 视频信息
     */
    private void shareVideoByWeibo(final VideoInfo info) {
        if (info != null) {
            showProgressDialog();
            // Loads the prize cover at its original size; success and failure both end in
            // shareWeibo, which closes the progress dialog opened just above.
            Glide.with(this).load(info.getPrizeCover()).into(new SimpleTarget<Drawable>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    shareWeibo(info, DrawableUtil.toBitmap(resource));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed image load still shares, just without a picture.
                    shareWeibo(info, null);
                    super.onLoadFailed(errorDrawable);
                }
            });
        }
    }

    // 微博分享
    private void shareWeibo(VideoInfo shareInfo, Bitmap bitmap) {
        // Closes the progress dialog opened in shareVideoByWeibo, whichever way the image load
        // ended.
        closeProgressDialog();
        UserInfo info = UserManager.getUserInfo();
        if (info == null) {
            showDialogTips(ErrorMessages.getMessage(10020));
        } else {
            ShareInfo sInfo = new ShareInfo();
            sInfo.setShareType(3);
            sInfo.setNick(info.getNick());
            sInfo.setChannel(UserManager.getChannel());
            sInfo.setImgUrl(info.getImgUrl());
            sInfo.setPrize(shareInfo.getPrizeName());
            sInfo.setPrizeId(shareInfo.getPrizeId());
            sInfo.setMid(shareInfo.getMid());
            sInfo.setVideo(shareInfo.getGrabVideo());
            sInfo.setRecmdCode(info.getRecmdCode());
            sInfo.setType("shareVideo");
            sinaUitl.share(sInfo, bitmap);
        }
    }

    /**
     * Called by method name through the notification center observer set in init: code 0 gives a
     * success toast and code 2 a failure dialog, both after a delay; other codes do nothing, and a
     * null or non-ShareCallBack object shows the failure at once.
     */
    public void onBackShare(final Object object) {
        if (!isFinishing()) {
            closeProgressDialog();
            if (object != null && object instanceof ShareCallBack) {
                ShareCallBack callBack = (ShareCallBack) object;
                switch (callBack.code) {
                    case 0:
                        // Waits 1000 ms, then checks again that the activity is not finishing and
                        // is still shown before showing anything.
                        _handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && isShowIng) {
                                    showToast(R.string.share_success);
                                }
                            }
                        }, 1000);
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
            } else {
                showDialogTips(R.string.error_share_fail);
            }
        }
    }
}
