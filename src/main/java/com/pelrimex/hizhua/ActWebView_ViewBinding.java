/*
 * Binds ActWebView's web view, title text and progress bar from a root view, which defaults to the
 * window's decor view, and routes taps on the back view to onClickBack; unbind releases all of
 * them.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

public class ActWebView_ViewBinding implements Unbinder {
  private ActWebView target;

  /**
   * Kept so that unbind can detach the click listener installed here.
   */
  private View viewBack;

  @UiThread
  public ActWebView_ViewBinding(ActWebView target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActWebView_ViewBinding(final ActWebView target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tbsWebView, "field 'mWebView'", WebView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.view_back, "method 'onClickBack'");
    viewBack = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession, so
    // a fast double tap on back calls onClickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActWebView target = this.target;
    // Throws on a second unbind because the first clears target; removing the back view's listener
    // stops it from referring to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.tv_title = null;
    target.progressBar = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
