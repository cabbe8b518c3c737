/*
 * Shows a discovery screen with a ranking grid, up to four of the user's own videos, and a sign
 * page in an embedded WebView. Taps and lifecycle events send requests through getRequest() with
 * the Msg_Rank or Msg_Video codes, and the replies come back through receiveMessage to handleRank
 * and handleVideo. Playing one's own video leads to a share dialog whose listener calls
 * shareVideoByWx or shareVideoByWeibo. Share results, login and logout arrive as notifications
 * bound by method name. mVideoInfo carries the chosen video from playVideo to the share listener,
 * and indexRank remembers the ranking tab so onResume can ask for it again.
 */
package com.pelrimex.hizhua.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.xy.lib.info.RequestResult;
import com.pelrimex.core.ImageLoader;
import com.pelrimex.core.ShareHelper;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.adapter.AdapterFindRank;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseActivity;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.find.ActRankList;
import com.pelrimex.hizhua.find.ActVideoList;
import com.pelrimex.hizhua.view.DialogVideoPlay;
import com.pelrimex.info.RankingInfo;
import com.pelrimex.info.ShareCallBack;
import com.pelrimex.info.ShareInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.info.VideoInfo;
import com.pelrimex.view.dialog.ShareDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActFind extends BaseActivity implements View.OnClickListener {

    /**
     * Both request codes are above 10000, which is what makes receiveMessage treat msg.obj as a
     * RequestResult.
     */
    private final int Msg_Rank = 10001;
    private final int Msg_Video = 10002;
    @BindView(R.id.tv_video_tip)
    TextView tv_video_tip;
    @BindView(R.id.view_video)
    View view_video;

    @BindViews({R.id.tv_rank_week, R.id.tv_rank_month, R.id.tv_rank_total})
    List<TextView> listTvRank;
    @BindViews({R.id.view_video_1, R.id.view_video_2, R.id.view_video_3, R.id.view_video_4})
    List<View> listViewVideo;
    @BindViews({R.id.iv_video_1, R.id.iv_video_2, R.id.iv_video_3, R.id.iv_video_4})
    List<ImageView> listIvVideo;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.tv_activity)
    TextView tv_activity;
    @BindView(R.id.tbsWebView)
    WebView mWebView;
    DialogVideoPlay dialogVideoPlay;
    private ShareHelper mShareHelper;
    AdapterFindRank mAdapterFindRank;
    private int indexRank = 0;
    private List<VideoInfo> listMyVideo;
    /**
     * Corner radius passed to ImageLoader for the video thumbnails.
     */
    private int iRound = DisplayUtil.dp2px(5.0F);
    MenuHelper mMenuHelper;
    /**
     * Video the share dialog acts on, set by playVideo and shareClick before the share listener
     * reads it.
     */
    private VideoInfo mVideoInfo;
    ShareDialog mDialogShare;

    @Override
    protected void receiveMessage(Message msg) {
        RequestResult requestResult = null;
        // Only codes above 10000 carry a RequestResult, and a reply that is not HTTP 200 stops
        // here with a toast. Lower codes leave requestResult null, and the switch matches none of
        // them.
        if (msg.what > 10000) {
            requestResult = (RequestResult) msg.obj;
            if (requestResult.httpStatus != 200) {
                showToast(R.string.bad_request);
                return;
            }
        }
        switch (msg.what) {
            case Msg_Rank:
                handleRank(requestResult);
                break;
            case Msg_Video:
                handleVideo(requestResult);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find);
        init();
    }

    @Override
    protected void onDestroy() {
        // When the X5 engine is ready the view is destroyed at once. Otherwise it is hidden and
        // destroyed only after ViewConfiguration's zoom-controls timeout. The Timer cancels itself
        // and hands the destroy back to the UI thread, where view calls must run.
        if (mWebView != null) {
            if (SessionManager.getInstance().x5Ready) {
                mWebView.destroy();
            } else {
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setVisibility(View.GONE);
                long time = ViewConfiguration.getZoomControlsTimeout();
                LogUtils.error(TAG, "time==" + time);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.destroy();
                            }
                        });
                    }
                }, time);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mShareHelper != null) {
            mShareHelper.resume();
        }
        // Each return to the screen refreshes the ranking tab last chosen, the video list and the
        // sign page.
        requestRank(indexRank);
        requestVideo();
        loadSign();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mShareHelper != null) {
            mShareHelper.pause();
        }
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mShareHelper != null) {
            // Incoming intents are passed to the share helper, but only if a share has already
            // created it.
            mShareHelper.handleActivityResult(intent, this);
        }
    }

    private void init() {
        // ButterKnife.bind fills every @BindView field and wires the @OnClick methods, so it has
        // to run before any view field is used.
        ButterKnife.bind(this);
        // Four thumbnails share the screen width minus 50 dp. For example, with a 1080 px screen
        // where 50 dp comes to 150 px, each is (1080 - 150) / 4 = 232 px wide.
        int width_one = (DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(50.0F)) / 4;
        ViewUtil.setViewWidth(view_video, width_one);
        // The second argument is a method name. onLoginSuccessBack, onLogoutBack, onShareVideo and
        // onBackShare are the public one-Object methods below.
        addNotification(ResourceUtil.getString4(R.string.n_login), "onLoginSuccessBack");
        addNotification(ResourceUtil.getString4(R.string.n_logout), "onLogoutBack");
        addNotification(ResourceUtil.getString4(R.string.n_share_video), "onShareVideo");
        addNotification(ResourceUtil.getString4(R.string.n_share_back), "onBackShare");

        mMenuHelper = new MenuHelper(this, TAG);

        mAdapterFindRank = new AdapterFindRank(this);
        gridView.setAdapter(mAdapterFindRank);

        initWebView();
    }


    @Override
    public void onClick(View v) {
        v.getId();

        showToast(R.string.please_expect);
    }

    @OnClick({R.id.view_more_video, R.id.view_more_rank})
    public void onClickMore(View view) {
        switch (view.getId()) {
            case R.id.view_more_video:
                StatsHelper.trackEvent("on_click_find_more_my");
                mIntent = new Intent();
                // Without a login, the login screen opens my videos afterwards.
                if (isUerLogin()) {
                    mIntent.setClass(this, ActVideoList.class);
                    mIntent.putExtra("Activity_Type", "my_videos");
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(this, ActLogin.class);
                    mIntent.putExtra("Action_From_To", "To_VideoActivity_My");
                    startActivity(mIntent);
                }
                break;
            case R.id.view_more_rank:
                startActivity(ActRankList.class);
                break;
        }
    }

    @OnClick({R.id.tv_rank_week, R.id.tv_rank_month, R.id.tv_rank_total})
    public void onClickRank(View view) {
        // The progress dialog opened here is closed by handleRank when the reply arrives.
        showProgressDialog();

        // Indexes 0, 1 and 2 follow the order of listTvRank, which is week, month, total.
        switch (view.getId()) {
            case R.id.tv_rank_week:
                requestRank(0);
                break;
            case R.id.tv_rank_month:
                requestRank(1);
                break;
            case R.id.tv_rank_total:
                requestRank(2);
                break;

        }

    }

    private View.OnClickListener listenerVideo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // The tag is the slot index set in handleVideo. It is checked against the current
            // list, because a later reply can hold fewer videos.
            int pos = (Integer) v.getTag();
            if (pos < ListUtil.size(listMyVideo)) {

                playVideo(listMyVideo.get(pos));
            }
        }
    };


    /**
     * 点击play按钮实现的具体方法
     */
    private void playVideo(VideoInfo videoInfo) {
        if (isFinishing()) {
            return;
        }
        if (dialogVideoPlay == null) {
            dialogVideoPlay = new DialogVideoPlay(ActFind.this);
        }
        StatsHelper.trackEvent("play_video_in_find");
        mVideoInfo = videoInfo;
        // Only the owner of the video gets a share callback. Anyone else sees the player with no
        // share action.
        if (SessionManager.getInstance().getUid() == mVideoInfo.getUid()) {
            dialogVideoPlay.show(videoInfo, shareClick);
        } else {
            dialogVideoPlay.show(videoInfo, null);
        }
    }


    /**
     * 分享
     */
    private DialogVideoPlay.onShareClick shareClick = new DialogVideoPlay.onShareClick() {
        @Override
        public void onShareClick(VideoInfo info) {

            // The info from the player replaces mVideoInfo, the player closes, and the share
            // dialog is created once and then reused.
            mVideoInfo = info;
            if (dialogVideoPlay != null && dialogVideoPlay.isShowing()) {
                dialogVideoPlay.close();
            }

            if (mDialogShare == null) {
                mDialogShare = new ShareDialog(ActFind.this);
            }

            mDialogShare.setListener(new listenerShare());
        }
    };

    private void shareVideoByWx(VideoInfo info, int type) {
        // type is 1 or 2, taken from the share dialog's code. A null ShareInfo means nothing could
        // be built, and an error tip is shown instead.
        ShareInfo shareInfo = getShareHelper().buildVideoShareInfo(info, type);
        if (shareInfo == null) {
            showDialogTips(R.string.error_app);
            return;
        }
        getShareHelper().shareWebpage(shareInfo);
    }

    private void shareVideoByWeibo(VideoInfo videoInfo) {
        // Type 3 is the share type used for this path. The progress dialog shown below is closed
        // by onBackShare when the share result comes back.
        ShareInfo shareInfo = getShareHelper().buildVideoShareInfo(videoInfo, 3);
        if (shareInfo == null) {
            showDialogTips(ErrorMessages.getErrorMessage(10020));
            return;
        }
        showProgressDialog();
        getShareHelper().shareWeiboWithImage(shareInfo, videoInfo.getPrizeCover());
    }

    private class listenerShare implements ShareDialog.ShareListener {
        @Override
        public void check(int code) {
            if (code == 3) {
                if (null != mDialogShare) {
                    mDialogShare.close();
                }
                shareVideoByWeibo(mVideoInfo);
            } else if (code == 1 || code == 2) {
                String result = getShareHelper().getWxShareStatus();
                if (result.equals("ok")) {
                    StatsHelper.trackEvent("share_from_video");
                    switch (code) {
                        case 1:
                            // The owner check is repeated here, so a video that is not the user's
                            // own is never shared through wx, although the dialog still closes.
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
                    if (null != mDialogShare) {
                        mDialogShare.close();
                    }
                } else {
                    if (null != mDialogShare) {
                        mDialogShare.close();
                    }
                    showDialogTips(result);
                }
            }
        }

        @Override
        public void onClose() {
            if (null != mDialogShare) {
                mDialogShare.close();
            }
        }

    }

    /*==============================================   HTTP 相关    ===============================================*/

    private void handleRank(RequestResult result) {
        // Closes the dialog from onClickRank. Requests sent from onResume open none, so this call
        // then has nothing to close.
        closeProgressDialog();
        if (result.isOk()) {
            List<RankingInfo> listRank = JsonUtils.parseArray(result.data, RankingInfo.class);
            //显示列表
            mAdapterFindRank.setRankings(listRank);

        } else {
            showDialogByCode(result.code);
        }
    }

    private void handleVideo(RequestResult result) {
        closeProgressDialog();
        if (result.isOk()) {
            // The list is kept so that listenerVideo can map a tapped slot back to its video.
            listMyVideo = JsonUtils.parseArray(result.data, VideoInfo.class);
            if (ListUtil.isEmpty(listMyVideo)) {
                setTvTipVideo(ResourceUtil.getString4(R.string.tip_not_get_video));
            } else {
                setTvTipVideo(null);
                // Fills the four slots in order and hides the rest. For example, two videos make
                // slots 0 and 1 visible with tags 0 and 1, and slots 2 and 3 gone.
                for (int i = 0; i < listViewVideo.size(); i++) {
                    if (i >= listMyVideo.size()) {
                        listViewVideo.get(i).setVisibility(View.GONE);
                        continue;
                    }
                    listViewVideo.get(i).setVisibility(View.VISIBLE);
                    listViewVideo.get(i).setTag(i);
                    listViewVideo.get(i).setOnClickListener(listenerVideo);
                    ImageLoader.loadImageWithTransform(this, listMyVideo.get(i).getPrizeLogo(), listIvVideo.get(i), iRound);
                }
            }
        } else {
            setTvTipVideo(ResourceUtil.getString4(R.string.tip_not_get_video));
        }
    }

    public void setTvTipVideo(String msg) {
        // A null or empty message shows the video block. Any other text hides the block and shows
        // the message in its place.
        if (StringUtils.isEmpty(msg)) {
            view_video.setVisibility(View.VISIBLE);
            tv_video_tip.setVisibility(View.GONE);
        } else {
            view_video.setVisibility(View.GONE);
            tv_video_tip.setVisibility(View.VISIBLE);
            tv_video_tip.setText(msg);
        }
    }

    private void requestRank(int t) {
        // The index is stored first so that onResume repeats the same tab. The selected label
        // turns red and the others black. An index outside 0 to 2 only blackens every label and
        // sends no request.
        indexRank = t;
        for (int i = 0; i < listTvRank.size(); i++) {
            if (i == indexRank) {
                listTvRank.get(i).setTextColor(ResourceUtil.getColor2(R.color.font_red));
            } else {
                listTvRank.get(i).setTextColor(ResourceUtil.getColor2(R.color.font_black));
            }
        }
        switch (indexRank) {
            case 0:
                getRequest().requestWeekRanking(Msg_Rank);
                break;
            case 1:
                getRequest().requestMonthRanking(Msg_Rank);
                break;
            case 2:
                getRequest().requestTotalRanking(Msg_Rank);
                break;
        }
    }

    private void requestVideo() {

        // A uid of 0 is treated as logged out: the tip asks the user to log in and no request is
        // sent.
        if (SessionManager.getInstance().getUid() != 0) {
            getRequest().requestMyVideos(Msg_Video, 0, 4);
        } else {
            view_video.setVisibility(View.GONE);
            tv_video_tip.setVisibility(View.VISIBLE);
            tv_video_tip.setText(R.string.tip_not_login);
        }
    }

    public void onLoginSuccessBack(Object obj) {
        loadSign();
    }

    /**
     * 加载活动
     */
    private void loadSign() {
        // The user's session string is appended directly to the sign URL. With no user, the bare
        // URL loads.
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        String baseUrl = ResourceUtil.getString4(R.string.url_sign);
        if (userInfo != null) {
            String session = userInfo.getSession().getSession();
            String url = baseUrl + session;
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl(baseUrl);
        }
    }

    public void onShareVideo(Object obj) {
        // The notification's object must be a VideoInfo, or the cast throws.
        shareVideoByWeibo((VideoInfo) obj);
    }

    public void onLogoutBack(Object obj) {
        loadSign();
        LogUtils.error(TAG, "退出登录！");
    }

    private boolean isOwnHost(String url) {
        // Accepts the host of the sign URL itself, or any host on the domain that starts at
        // "hizhua" in the sign host. For example, with sign host "a.hizhua.x" the domain is
        // "hizhua.x", so "b.hizhua.x" passes but "otherhizhua.x" fails for lack of the dot. A URL
        // with no host is refused.
        String host = Uri.parse(url).getHost();
        String signHost = Uri.parse(ResourceUtil.getString4(R.string.url_sign)).getHost();
        if (host == null || signHost == null) {
            return false;
        }
        if (host.equals(signHost)) {
            return true;
        }
        int i = signHost.indexOf("hizhua");
        if (i < 0) {
            return false;
        }
        String domain = signHost.substring(i);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private ShareHelper getShareHelper() {
        // Created on first use, so resume, pause and onNewIntent do nothing until a share has
        // happened.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this);
        }
        return mShareHelper;
    }

    /**
     * 分享结果
     */
    public void onBackShare(Object obj) {
        // Closes the progress dialog from shareVideoByWeibo. A missing or wrong-typed object
        // counts as a failure.
        if (isFinishing()) {
            return;
        }
        closeProgressDialog();
        if (null == obj || (!(obj instanceof ShareCallBack))) {
            showDialogTips(R.string.error_share_fail);
        } else {
            ShareCallBack shareCallBack = (ShareCallBack) obj;
            // Code 0 shows success and code 2 shows failure, each one second later and only if the
            // screen is still showing by then. Other codes show nothing.
            switch (shareCallBack.code) {
                case 0:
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
            }
        }

    }


    private void initWebView() {

        // JavaScript and DOM storage are turned on for the sign page. Cache, database and
        // geolocation data go in app-private directories (mode 0 is MODE_PRIVATE).
        WebSettings webSetting = mWebView.getSettings();

        webSetting.setAllowFileAccess(true);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setSupportZoom(true);

        webSetting.setBuiltInZoomControls(true);

        webSetting.setDisplayZoomControls(false);

        webSetting.setUseWideViewPort(true);

        webSetting.setSupportMultipleWindows(false);

        webSetting.setAppCacheEnabled(true);

        webSetting.setDomStorageEnabled(true);

        webSetting.setJavaScriptEnabled(true);

        webSetting.setGeolocationEnabled(true);

        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());

        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());

        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // mWebViewClient limits which URLs can load, and mWebChromeClient copies the page title
        // into tv_activity.
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * WebViewClient主要帮助WebView处理各种通知、请求事件的
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            log("----------------" + url);
            // Returning true cancels navigation. Only URLs whose host is on the sign page's
            // "hizhua" domain load in this view, and empty or other URLs are dropped.
            if (!StringUtils.isEmpty(url) && isOwnHost(url)) {
                return super.shouldOverrideUrlLoading(webView, url);
            } else {
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书有误时不继续加载
            sslErrorHandler.cancel();

            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {

            super.onPageStarted(arg0, arg1, arg2);

        }

    };

    /**
     * WebChromeClient：处理加载进度，并把网页标题显示到顶部
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView Webview, int i) {

            super.onProgressChanged(Webview, i);

        }

        @Override
        public void onReceivedTitle(WebView webview, String s) {

            // An empty title keeps the text already shown.
            if (!StringUtils.isEmpty(s)) {
                tv_activity.setText(s);
            }

            super.onReceivedTitle(webview, s);

        }

    };
}
