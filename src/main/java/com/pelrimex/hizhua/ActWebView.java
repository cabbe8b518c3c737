/*
 * Shows one web page inside the app, with a back button and a progress bar that follows the load.
 * init reads the title and URL, configures the WebView and its two clients, and then loads the
 * page. The activity's resume, pause and destroy are passed on to the WebView in step.
 */
package com.pelrimex.hizhua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xy.lib.util.DataHolder;
import com.xy.lib.util.StringUtils;
import com.xy.lib.view.ViewUtil;
import com.pelrimex.base.BaseActivity;

/**
 * In-app web page with a title bar and a progress bar. Title and URL come as intent extras
 * (startAct) or from DataHolder under the same keys.
 */
public class ActWebView extends BaseActivity {

    /**
     * Used both as the intent extra and as the DataHolder key for the page address; webTitle plays
     * the same two roles for the title.
     */
    public static final String webUrl = "webUrl";
    public static final String webTitle = "WebTitle";

    @BindView(R.id.tbsWebView)
    WebView mWebView;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private String url;

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load.
            sslErrorHandler.cancel();
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            // progressBar is null until ButterKnife binds it in init.
            if (progressBar != null) {
                // Progress runs from 0 to 100: a report of 40 shows the bar at 40, and 100 hides
                // it until a later load reports a lower value again.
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
    };

    public static void startAct(Context context, String title, String url) {
        Intent intent = new Intent(context, ActWebView.class);
        intent.putExtra(webTitle, title);
        intent.putExtra(webUrl, url);
        context.startActivity(intent);
    }

    @Override
    protected void receiveMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_view);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView's resources; it must not be used after this.
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private void init() {
        ButterKnife.bind(this);

        // Extras from startAct come first; banners hand title and URL over through DataHolder.
        String title = getIntent().getStringExtra(webTitle);
        url = getIntent().getStringExtra(webUrl);
        // When the URL extra is null or empty, both values are read from DataHolder, so a title
        // passed in the intent is replaced as well.
        if (StringUtils.isEmpty(url)) {
            title = StringUtils.toString(DataHolder.getInstance().get(webTitle));
            url = StringUtils.toString(DataHolder.getInstance().get(webUrl));
        }
        tv_title.setText(title);
        ViewUtil.bold(tv_title);

        // Settings and clients are applied before the URL check, so the page stays configured even
        // when nothing loads.
        initWebView();
        // With no URL from either source, a toast shows and the page stays blank.
        if (StringUtils.isEmpty(url)) {
            showToast(R.string.error_app);
            return;
        }
        mWebView.loadUrl(url);
    }

    private void initWebView() {
        // Zoom works by pinch but shows no on-screen buttons, and the wide viewport with
        // narrow-column layout fits pages to the screen width. Pages run with JavaScript and DOM
        // storage, and multiple windows are turned off.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);

        // The client cancels loads on certificate errors, and the chrome client drives the
        // progress bar.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    @OnClick(R.id.view_back)
    public void onClickBack() {
        finish();
    }
}
