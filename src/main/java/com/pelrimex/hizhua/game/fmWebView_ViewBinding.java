/*
 * Assigns fmWebView's progress bar and WebView from a root view, where both are required, and
 * nulls them on unbind; a second unbind throws.
 */
package com.pelrimex.hizhua.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.pelrimex.hizhua.R;

public class fmWebView_ViewBinding implements Unbinder {
  private fmWebView target;

  @UiThread
  public fmWebView_ViewBinding(fmWebView target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The field type is the com.tencent.smtt WebView, so the layout's tbsWebView must be that
    // class or the typed lookup fails.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tbsWebView, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    fmWebView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.mWebView = null;
  }
}
