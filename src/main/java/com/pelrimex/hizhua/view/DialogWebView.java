/*
 * Shows a web page in a cancelable dialog sized a little under the screen, with a loading overlay
 * whose image animates while the page loads. onCreate sets the layout and calls init, which finds
 * the views and configures the WebView with its settings and the two client objects below.
 * show(url) opens the dialog and then calls loadUrl to start the load. The overlay is turned on by
 * loadUrl and onPageStarted and turned off by onProgressChanged once progress reaches 100. onStop
 * destroys the WebView, either at once or after the zoom-controls timeout on a Timer, depending on
 * SessionManager's x5Ready flag.
 */
package com.pelrimex.hizhua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xy.Base.BaseDialog;
import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：显示网页的对话框
 */
public class DialogWebView extends BaseDialog {

    /**
     * Assigned only in init, so it is null until onCreate has run; loadUrl and onStop both check
     * for that.
     */
    WebView mWebView;
    private ImageView spaceshipImage;
    private Animation hyperspaceJumpAnimation;

    /**
     * Overlay that covers the page while it loads; showLoading tests whether it is GONE before
     * starting the animation again.
     */
    private View view_loading;

    public DialogWebView(Context context) {
        super(context, R.style.dialog_my);
        // The context is used to load the animation and to resolve the cache directories, and
        // onStop casts it to Activity to reach the UI thread, so the context passed in must be an
        // Activity.
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside the dialog or pressing back dismisses it, and that later runs onStop,
        // which destroys the WebView.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The layout must be set first, because before it is in place the findViewById calls in
        // init return null.
        getWindow().setContentView(R.layout.dialog_webview);
        // The dialog takes the full screen width minus 40 dp and the full screen height minus 100
        // dp.
        setDialogSize(DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(40.0F), DisplayUtil.getScreenHeight() - DisplayUtil.dp2px(100.0F));
        init();
    }

    private void init() {
        mWebView = (WebView) findViewById(R.id.tbsWebView);
        spaceshipImage = (ImageView) findViewById(R.id.img);
        view_loading = findViewById(R.id.view_loading);
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.load_animation);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);// 允许访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//*支持自动适配
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);// 设置支持缩放
        webSetting.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSetting.setSupportMultipleWindows(false);// 多窗口
        webSetting.setAppCacheEnabled(true);// 设置是否开启应用缓存。默认为false。只有在设置了缓存路径后该设置才会生效
        webSetting.setDomStorageEnabled(true);// 设置是否开启本地DOM存储API权限。默认为false
        webSetting.setJavaScriptEnabled(true);// 启用JavaScript
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);// 设置应用缓存容量上限
        // The cache, database and geolocation stores each get their own private app directory;
        // getDir creates it if absent, and mode 0 is MODE_PRIVATE.
        webSetting.setAppCachePath(mContext.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(mContext.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(mContext.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);// 设置默认插件使用状态。必须为 WebSettings.PluginState.OFF,  WebSettings.PluginState.ON 或者 PluginState.ON_DEMAND 之一。这个方法已经被弃用。
        // The two clients below drive the loading overlay, so they are attached here, before any
        // loadUrl, to catch the first page start and its progress.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    public void show(String url) {
        // showDialog comes from BaseDialog; when it returns false, no URL is loaded.
        if (!showDialog()) {
            return;
        }
        loadUrl(url);
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            // Shows the overlay and restarts the animation without checking first, even if both
            // are already running, then starts the load.
            view_loading.setVisibility(View.VISIBLE);
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void close() {
        // Dismisses only a dialog that is showing, so a second call to close does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 加载视图未显示时才显示
     */
    private void showLoading() {
        // onPageStarted can follow the show that loadUrl already made, and this check keeps the
        // running animation from starting over.
        if (view_loading.getVisibility() == View.GONE) {
            view_loading.setVisibility(View.VISIBLE);
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        }
    }

    private void hideLoading() {
        // The animation is cleared before the view is hidden, so it does not keep running on an
        // invisible view.
        spaceshipImage.clearAnimation();
        view_loading.setVisibility(View.GONE);
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling makes the WebView stop loading the page whose certificate check failed.
            handler.cancel();
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
            super.onPageStarted(view, url, favicon);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        /**
         * Web页面加载进度监听
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the exact value 100 hides the overlay; any lower progress leaves it showing.
            if (newProgress == 100) {
                hideLoading();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    protected void onStop() {
        if (mWebView != null) {
            // When the x5Ready flag is set, the view is destroyed right away; otherwise it is
            // hidden now and destroyed later.
            if (SessionManager.getInstance().x5Ready) {
                mWebView.destroy();
            } else {
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.setVisibility(View.GONE);
                // 等缩放控件超时后再销毁WebView
                long tt = ViewConfiguration.getZoomControlsTimeout();
                LogUtils.error(TAG, "time==" + tt);
                // A one-shot Timer: its task first cancels the timer so its background thread
                // ends, then posts destroy back to the UI thread, because a TimerTask runs off
                // that thread.
                final java.util.Timer timer = new java.util.Timer();
                timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.destroy();
                            }
                        });
                    }
                }, tt);
            }
        }
        super.onStop();
    }

}
