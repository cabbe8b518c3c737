/*
 * Shows a screen with two video sections, a "hot" list and the signed-in user's own list, each
 * fetched as up to four items whenever the fragment resumes. requestVideo sends both requests, and
 * receiveMessage routes the replies by message id to handleHotVideo or handleMyVideo. Those
 * handlers parse the JSON into VideoInfo lists, kept in fields so that onClick can map a tapped
 * tile back to its list index. playVideo opens a reused play dialog, and for the viewer's own
 * video the dialog gets this fragment as its share callback, which leads through ShareDialog to
 * shareVideoByWx.
 */
package com.pelrimex.hizhua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseFragment;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.ShareHelper;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.find.ActVideoList;
import com.pelrimex.hizhua.view.DialogVideoPlay;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.VideoInfo;
import com.pelrimex.view.dialog.ShareDialog;

import java.util.List;

/**
 * Tile views are looked up in init and reused; the two lists and the size fields are written by
 * the reply handlers and by init, and are read later by click handlers.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, DialogVideoPlay.onShareClick {
    private View view;
    @BindView(R.id.view_my_more)
    TextView view_my_more;
    @BindView(R.id.view_hot_more)
    TextView view_hot_more;

    private View view_hot;
    private View view_hot_video_0;
    private ImageView iv_hot_video_0;
    private View view_hot_video_1;
    private ImageView iv_hot_video_1;
    private View view_hot_video_2;
    private ImageView iv_hot_video_2;
    private View view_hot_video_3;
    private ImageView iv_hot_video_3;

    private View view_my;
    private View view_my_video_0;
    private ImageView iv_my_video_0;
    private View view_my_video_1;
    private ImageView iv_my_video_1;
    private View view_my_video_2;
    private ImageView iv_my_video_2;
    private View view_my_video_3;
    private ImageView iv_my_video_3;

    /**
     * Created lazily on the first play and then reused for every later video.
     */
    DialogVideoPlay dialogVideoPlay;
    ShareDialog mDialogShare;
    private ShareHelper mShareHelper;
    /**
     * The video last played or shared; listenerShare reads it when a share target is picked.
     */
    private VideoInfo mVideoInfo;

    /**
     * Null until the first successful reply; onClick checks null and size before indexing.
     */
    private List<VideoInfo> listHotVideo;
    private List<VideoInfo> listMyVideo;

    private TextView tv_no_hot_video;
    private TextView tv_no_my_video;

    /**
     * Passed as the request id and compared with msg.what in receiveMessage, so the two ids must
     * stay distinct.
     */
    private final int Msg_Hot_Video = 10001;
    private final int Msg_My_Video = 10002;

    /**
     * Pixel sizes for the tiles, computed once in init and left at 0 until then.
     */
    private int iVideoBigWidth = 0;
    private int iVideoSmallWidth = 0;
    private int iVideoBigHeight = 0;
    private int iVideoSmallHeight = 0;
    private int iConer = 0;

    @Deprecated
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.act_video, container, false);
        // Binding must come before init, because init underlines and registers the two bound
        // "more" views.
        unbinder = ButterKnife.bind(this, view);

        init();

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only the first, so both sections refresh after the user comes
        // back from the login or list screens.
        requestVideo();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init() {
        view_hot_video_0 = view.findViewById(R.id.view_hot_video_0);
        iv_hot_video_0 = (ImageView) view.findViewById(R.id.iv_hot_video_0);
        view_hot_video_1 = view.findViewById(R.id.view_hot_video_1);
        iv_hot_video_1 = (ImageView) view.findViewById(R.id.iv_hot_video_1);
        view_hot_video_2 = view.findViewById(R.id.view_hot_video_2);
        iv_hot_video_2 = (ImageView) view.findViewById(R.id.iv_hot_video_2);
        view_hot_video_3 = view.findViewById(R.id.view_hot_video_3);
        iv_hot_video_3 = (ImageView) view.findViewById(R.id.iv_hot_video_3);

        view_hot_video_0.setOnClickListener(this);
        view_hot_video_1.setOnClickListener(this);
        view_hot_video_2.setOnClickListener(this);
        view_hot_video_3.setOnClickListener(this);

        view_my_video_0 = view.findViewById(R.id.view_my_video_0);
        iv_my_video_0 = (ImageView) view.findViewById(R.id.iv_my_video_0);
        view_my_video_1 = view.findViewById(R.id.view_my_video_1);
        iv_my_video_1 = (ImageView) view.findViewById(R.id.iv_my_video_1);
        view_my_video_2 = view.findViewById(R.id.view_my_video_2);
        iv_my_video_2 = (ImageView) view.findViewById(R.id.iv_my_video_2);
        view_my_video_3 = view.findViewById(R.id.view_my_video_3);
        iv_my_video_3 = (ImageView) view.findViewById(R.id.iv_my_video_3);

        view_my_video_0.setOnClickListener(this);
        view_my_video_1.setOnClickListener(this);
        view_my_video_2.setOnClickListener(this);
        view_my_video_3.setOnClickListener(this);

        view_hot = view.findViewById(R.id.view_hot);
        tv_no_hot_video = (TextView) view.findViewById(R.id.tv_no_hot_video);
        ViewUtil.setUnderline(view_hot_more);
        ViewUtil.setUnderline(view_my_more);
        view_hot_more.setOnClickListener(this);
        view_my_more.setOnClickListener(this);
        view_my = view.findViewById(R.id.view_my);
        tv_no_my_video = (TextView) view.findViewById(R.id.tv_no_my_video);

        // Example: on a 1080 px screen where dp2px(20) is 60 and dp2px(40) is 120, the big tile is
        // 1020 x 510 and each small tile is (1080-120)/3 = 320 x 160, so three small tiles share
        // the width.
        iVideoBigWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(20.0F);
        iVideoSmallWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(40.0F)) / 3;
        iVideoBigHeight = iVideoBigWidth / 2;
        iVideoSmallHeight = iVideoSmallWidth / 2;
        iConer = DisplayUtil.dp2px(5.0F);
    }

    private void requestVideo() {
        // Asks for 4 items from offset 0, one for each hot tile.
        getRequest().requestHotVideos(Msg_Hot_Video, 0, 4);
        // A uid of 0 is treated as logged out; then no my-videos request is sent and a text for
        // that case replaces the section.
        if (SessionManager.getInstance().getUid() != 0L) {
            view_my.setVisibility(View.VISIBLE);
            tv_no_my_video.setVisibility(View.GONE);
            getRequest().requestMyVideos(Msg_My_Video, 0, 4);
        } else {
            view_my.setVisibility(View.GONE);
            tv_no_my_video.setText("您还没有登录哦！");
            tv_no_my_video.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void receiveMessage(Message msg) {
        // Every reply reaching this fragment is assumed to carry a RequestResult in obj.
        RequestResult result = (RequestResult) msg.obj;
        closeAllDialog();
        // A transport failure stops here with a toast, so neither section or list changes; the
        // handlers check the separate result.status for application-level failure.
        if (result.httpStatus != 200) {
            showToast(R.string.bad_request);
            return;
        }

        switch (msg.what) {
            case Msg_Hot_Video:
                handleHotVideo(result);
                break;
            case Msg_My_Video:
                handleMyVideo(result);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile checks the list size before indexing, so taps before data arrives or on tiles
        // beyond the list length do nothing.
        switch (v.getId()) {
            case R.id.view_hot_video_0:
                if (listHotVideo != null && listHotVideo.size() > 0) {
                    playVideo(listHotVideo.get(0));
                }
                break;
            case R.id.view_hot_video_1:
                if (listHotVideo != null && listHotVideo.size() > 1) {
                    playVideo(listHotVideo.get(1));
                }
                break;
            case R.id.view_hot_video_2:
                if (listHotVideo != null && listHotVideo.size() > 2) {
                    playVideo(listHotVideo.get(2));
                }
                break;
            case R.id.view_hot_video_3:
                if (listHotVideo != null && listHotVideo.size() > 3) {
                    playVideo(listHotVideo.get(3));
                }
                break;
            case R.id.view_my_video_0:
                if (listMyVideo != null && listMyVideo.size() > 0) {
                    playVideo(listMyVideo.get(0));
                }
                break;
            // Own videos begin at tile 1 (see handleMyVideo), so tile 1 maps to index 0, tile 2 to
            // index 1 and tile 3 to index 2.
            case R.id.view_my_video_1:
                if (listMyVideo != null && listMyVideo.size() > 0) {
                    playVideo(listMyVideo.get(0));
                }
                break;
            case R.id.view_my_video_2:
                if (listMyVideo != null && listMyVideo.size() > 1) {
                    playVideo(listMyVideo.get(1));
                }
                break;
            case R.id.view_my_video_3:
                if (listMyVideo != null && listMyVideo.size() > 2) {
                    playVideo(listMyVideo.get(2));
                }
                break;
            // Always opens the full list screen, with the "hot_videos" type in the extras.
            case R.id.view_hot_more:
                StatsHelper.trackEvent("on_click_find_more_hot");
                mIntent = new Intent();
                mIntent.setClass(getActivity(), ActVideoList.class);
                mIntent.putExtra("Activity_Type", "hot_videos");
                startActivity(mIntent);

                break;
            case R.id.view_my_more:
                StatsHelper.trackEvent("on_click_find_more_my");
                mIntent = new Intent();
                // Logged-out users are sent to the login screen instead; both intents carry the
                // same "my_videos" extra.
                if (isLogin()) {
                    mIntent.setClass(getActivity(), ActVideoList.class);
                    mIntent.putExtra("Activity_Type", "my_videos");
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(getActivity(), ActLogin.class);
                    mIntent.putExtra("Activity_Type", "my_videos");
                    startActivity(mIntent);
                }
                break;

            default:
                // Any other clicked view id shows the please_expect toast.
                showToast(R.string.please_expect);
                break;
        }
    }

    private void handleHotVideo(RequestResult result) {
        if (result.status == 200) {
            // The parsed list replaces the old one even when it is empty, so clicks always use the
            // list that matches what is on screen.
            listHotVideo = JsonUtils.parseArray(result.data, VideoInfo.class);
            // An empty or unparsable reply hides the whole section and shows the empty text,
            // returning before any tile is touched.
            if (listHotVideo == null || listHotVideo.size() == 0) {
                view_hot.setVisibility(View.GONE);
                tv_no_hot_video.setVisibility(View.VISIBLE);
                return;
            } else {
                tv_no_hot_video.setVisibility(View.GONE);
                view_hot.setVisibility(View.VISIBLE);
            }
            // All four tiles are hidden first so that a shorter reply does not leave earlier tiles
            // showing; for example, with 2 items only tiles 0 and 1 become visible again.
            view_hot_video_0.setVisibility(View.GONE);
            view_hot_video_1.setVisibility(View.GONE);
            view_hot_video_2.setVisibility(View.GONE);
            view_hot_video_3.setVisibility(View.GONE);
            for (int i = 0; i < listHotVideo.size(); i++) {
                VideoInfo info = listHotVideo.get(i);
                switch (i) {
                    case 0:
                        // The first hot video gets the wide banner tile; only its height is set
                        // here, and its width comes from the layout.
                        ViewUtil.setHeight(view_hot_video_0, iVideoBigHeight);
                        view_hot_video_0.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_hot_video_0, iConer);
                        break;
                    case 1:
                        ViewUtil.setSize(view_hot_video_1, iVideoSmallWidth, iVideoSmallHeight);
                        view_hot_video_1.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_hot_video_1, iConer);
                        break;
                    case 2:
                        ViewUtil.setSize(view_hot_video_2, iVideoSmallWidth, iVideoSmallHeight);
                        view_hot_video_2.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_hot_video_2, iConer);
                        break;
                    case 3:
                        ViewUtil.setSize(view_hot_video_3, iVideoSmallWidth, iVideoSmallHeight);
                        view_hot_video_3.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_hot_video_3, iConer);
                        break;
                    // Items past index 3 have no tile and are skipped.
                    default:
                        break;
                }
            }
        } else {
            view_hot.setVisibility(View.GONE);
            tv_no_hot_video.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like handleHotVideo, but own videos use only the three small tiles, and the empty, failed
     * and logged-out cases each put their own text in tv_no_my_video.
     */
    private void handleMyVideo(RequestResult result) {
        if (result.status == 200) {
            log("my videos " + result.data);
            // Parsed with no size limit; the request asks for 4, but only indexes 0 to 2 get a
            // tile below.
            listMyVideo = JsonUtils.parseArray(result.data, VideoInfo.class);
            if (listMyVideo == null || listMyVideo.size() == 0) {
                view_my.setVisibility(View.GONE);
                tv_no_my_video.setText("您还没有中奖视频哦！");
                tv_no_my_video.setVisibility(View.VISIBLE);
                return;
            }
            // my videos fill the small tiles, starting with view_my_video_1
            view_my_video_1.setVisibility(View.GONE);
            view_my_video_2.setVisibility(View.GONE);
            view_my_video_3.setVisibility(View.GONE);
            for (int i = 0; i < listMyVideo.size(); i++) {
                VideoInfo info = listMyVideo.get(i);
                switch (i) {
                    case 0:
                        ViewUtil.setSize(view_my_video_1, iVideoSmallWidth, iVideoSmallHeight);
                        view_my_video_1.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_my_video_1, iConer);
                        break;
                    case 1:
                        ViewUtil.setSize(view_my_video_2, iVideoSmallWidth, iVideoSmallHeight);
                        view_my_video_2.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_my_video_2, iConer);
                        break;
                    case 2:
                        ViewUtil.setSize(view_my_video_3, iVideoSmallWidth, iVideoSmallHeight);
                        view_my_video_3.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithTransform(this, info.getPrizeCover(), iv_my_video_3, iConer);
                        break;
                    // A fourth own video, if returned, is not shown.
                    default:
                        break;
                }
            }
        } else {
            // Unlike the empty case, the list field keeps its earlier value here, but the tiles
            // are hidden with the section.
            view_my.setVisibility(View.GONE);
            tv_no_my_video.setText("没有获取到您的中奖视频哦！");
            tv_no_my_video.setVisibility(View.VISIBLE);
        }
    }

    private void playVideo(VideoInfo videoInfo) {
        // Does nothing while the host activity is finishing, so no dialog opens on a closing
        // window.
        if (getActivity().isFinishing()) {
            return;
        }
        if (dialogVideoPlay == null) {
            dialogVideoPlay = new DialogVideoPlay(getActivity());
        }
        StatsHelper.trackEvent("play_video_in_find");
        mVideoInfo = videoInfo;
        // Only when the signed-in uid equals the video's uid does the dialog get this fragment as
        // its share callback; for other users' videos it gets null.
        if (SessionManager.getInstance().getUid() == mVideoInfo.getUid()) {
            dialogVideoPlay.show(videoInfo, this);
        } else {
            dialogVideoPlay.show(videoInfo, null);
        }
    }

    /**
     * Closes the play dialog if it is open, creates the share dialog once, and attaches a new
     * listener each time.
     */
    @Override
    public void onShareClick(VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        if (dialogVideoPlay != null && dialogVideoPlay.isShowing()) {
            dialogVideoPlay.close();
        }
        if (mDialogShare == null) {
            mDialogShare = new ShareDialog(getActivity());
        }
        mDialogShare.setListener(new listenerShare());
    }

    /**
     * Handles the chosen target: 3 shares a video link through the app's share manager, while 1
     * and 2 first need getWxShareStatus to return "ok".
     */
    private class listenerShare implements ShareDialog.ShareListener {

        @Override
        public void check(int object) {
            if (object == 3) {
                getApp().getShareManager().shareVideoLink(ResourceUtil.getString(R.string.n_share_video), mVideoInfo);
            } else if (object == 1 || object == 2) {
                String status = getShareHelper().getWxShareStatus();
                // The 1 and 2 branches each check again that the video belongs to the signed-in
                // user before building a share; the share dialog is closed either way.
                if (status.equals("ok")) {
                    StatsHelper.trackEvent("share_from_video");
                    switch (object) {
                        case 1:
                            if (SessionManager.getInstance().getUid() == mVideoInfo.getUid()) {
                                shareVideoByWx(mVideoInfo, 1);
                            }
                            break;
                        case 2:
                            if (SessionManager.getInstance().getUid() == mVideoInfo.getUid()) {
                                shareVideoByWx(mVideoInfo, 2);
                            }
                            break;
                    }
                    if (mDialogShare != null) {
                        mDialogShare.close();
                    }
                } else {
                    if (mDialogShare != null) {
                        mDialogShare.close();
                    }
                    showDialogTips(status);
                }
            }
        }

        @Override
        public void onClose() {
            if (mDialogShare != null) {
                mDialogShare.close();
            }
        }

    }

    /**
     * Created once from the activity present at first use, then reused.
     */
    private ShareHelper getShareHelper() {
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(getActivity());
        }
        return mShareHelper;
    }

    /**
     * scene is passed through unchanged from listenerShare.check (1 or 2) to buildVideoShareInfo.
     */
    private void shareVideoByWx(VideoInfo info, int scene) {
        ShareInfo shareInfo = getShareHelper().buildVideoShareInfo(info, scene);
        // A null share info shows the error_app tip and shares nothing.
        if (shareInfo == null) {
            showDialogTips(R.string.error_app);
        } else {
            getShareHelper().shareWebpage(shareInfo);
        }
    }
}
