/*
 * Shows a web page in a fragment through the Tencent WebView, loading the url passed to
 * newInstance after swapping the [uid] and [session] placeholders for the current user's data from
 * SessionManager. The page first loads in init, called from onCreateView, and loads again on each
 * onResume. The WebViewClient hands .apk links to an external ACTION_VIEW intent and cancels loads
 * that hit an SSL error. The chrome client drives the progress bar. onResume and onPause are
 * forwarded to the WebView, and onDestroy either destroys it or only hides it, depending on a
 * SessionManager flag.
 */
package com.pelrimex.hizhua.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xy.lib.info.RequestResult;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.base.BaseFragment;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.UserInfo;

public class fmWebView extends BaseFragment {

    /**
     * Placeholder tokens that are searched for literally in the url and replaced with user data
     * before loading.
     */
    private static final String session = "[session]";
    private static final String uid = "[uid]";
    private static final String apk = ".apk";

    public static final String webUrl = "webUrl";
    public static final String webTitle = "WebTitle";

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tbsWebView)
    WebView mWebView;

    private View view;

    private String url;


    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log("---------" + url);
            // Returning true stops the WebView from loading the package itself; the intent goes to
            // whatever app handles a VIEW of that uri.
            if (isApk(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling makes the WebView drop the page instead of continuing the load.
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            if (isShowing || progressBar != null) {
                // Progress of 100 hides the bar. A lower value, e.g. 40, makes the bar visible if
                // needed and sets it to 40.
                if (i >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }
            super.onProgressChanged(webView, i);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }
    };

    /**
     * The url is stored only in this field, and init calls url.contains on it, so a null url makes
     * onCreateView throw.
     */
    public static final fmWebView newInstance(String url) {
        fmWebView mFragment = new fmWebView();
        mFragment.url = url;
        return mFragment;
    }


    @Override
    protected void receiveMessage(Message msg) {
        RequestResult result = (RequestResult) msg.obj;

        closeAllDialog();

        // Dialogs are closed before the status check, so they close on failed replies as well.
        if (result.httpStatus != 200) {
            showToast(R.string.bad_request);
            return;
        }
        switch (msg.what) {

        }
    }

    @Deprecated
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_webview, container, false);
        // Views must be bound before init, because init configures and loads mWebView.
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        // Swaps the placeholders, then loads the url on every resume. With no user, "uid=[uid]"
        // becomes "uid=0" and [session] becomes "null". With uid 42 it becomes "uid=42". Because
        // init already replaced the tokens, later resumes usually just reload the same url.
        if (!StringUtils.isEmpty(url)) {
            UserInfo userInfo = SessionManager.getInstance().getUserInfo();
            if (url.contains(uid)) {
                url = url.replace(uid, userInfo == null ? "0" : (userInfo.getUid() + ""));
            }
            if (url.contains(session)) {
                url = url.replace(session, userInfo == null ? "null" : userInfo.getSession().getSession());
            }
            mWebView.loadUrl(url);
        }
        if (mWebView != null) {
            // Forwards the resume to the WebView so it resumes what onPause paused.
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init() {
        // Settings and clients are applied before the first loadUrl, so the first page already
        // uses them.
        initWebView();
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (url.contains(uid)) {
            url = url.replace(uid, userInfo == null ? "0" : (userInfo.getUid() + ""));
        }
        if (url.contains(session)) {
            url = url.replace(session, userInfo == null ? "null" : userInfo.getSession().getSession());
        }
        mWebView.loadUrl(url);
    }

    private void initWebView() {

        final WebSettings mWebSettings = mWebView.getSettings();

        mWebSettings.setAllowFileAccess(true);

        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);

        mWebSettings.setUseWideViewPort(true);

        mWebSettings.setSupportMultipleWindows(false);

        mWebSettings.setAppCacheEnabled(true);

        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setJavaScriptEnabled(true);

        mWebSettings.setGeolocationEnabled(true);

        // The cache size limit is set to the largest long, so no practical cap is applied.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // The cache, database and geolocation paths are private app directories from
        // getActivity(), so this must run while the fragment is attached.
        mWebSettings.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());

        mWebSettings.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());

        mWebSettings.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (mWebView != null) {
            // When destroying is not allowed, the view is kept alive: zoom controls are
            // re-enabled, the view is hidden, and the zoom controls timeout is logged.
            if (SessionManager.getInstance().canDestroyWebView) {
                mWebView.destroy();
            } else {
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setVisibility(View.GONE);

                long time = ViewConfiguration.getZoomControlsTimeout();
                LogUtils.error(TAG, "time==" + time);
            }
        }
        super.onDestroy();
    }

    /**
     * Detects package links. "a/b.apk" is true. "a/b.apk?x=1" is cut at "?" to "a/b.apk" and is
     * true. "x?f=.apk" is cut to "x" and is false, as is any blank url.
     */
    private boolean isApk(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        if (url.endsWith(apk)) {
            return true;
        } else {
            // a download link may carry a query string after the file name
            if (url.contains(apk) && url.contains("?")) {
                String subStr = url.substring(0, url.indexOf("?"));
                if (subStr.endsWith(apk)) {
                    return true;
                }
            }
        }
        return false;
    }
}
