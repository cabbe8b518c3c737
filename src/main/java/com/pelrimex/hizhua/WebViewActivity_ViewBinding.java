/*
 * Connects WebViewActivity to its layout: the constructor looks up five required views by id,
 * assigns them to the activity's fields, and attaches debounced click listeners that call
 * onClickBack and onClickWeb. unbind undoes this by clearing those fields and listeners, and works
 * only once.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewBack;

  private View viewWeb;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the quoted field or method if the id is
    // absent.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.view_loading = Utils.findRequiredView(source, R.id.view_loading, "field 'view_loading'");
    target.spaceshipImage = Utils.findRequiredViewAsType(source, R.id.img, "field 'spaceshipImage'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_web = Utils.findRequiredViewAsType(source, R.id.tv_web, "field 'tv_web'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_back, "method 'onClickBack'");
    // Kept so unbind can detach the click listener.
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_web, "method 'onClickWeb'");
    viewWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWeb();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above and throw.
    this.target = null;

    target.webView = null;
    target.view_loading = null;
    target.spaceshipImage = null;
    target.tv_title = null;
    target.tv_web = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewWeb.setOnClickListener(null);
    viewWeb = null;
  }
}
