/*
 * Sets VideoFragment's two "more" text views from a given root view and clears them again on
 * unbind. Both views are required, so a layout missing either one fails at bind time.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  @UiThread
  public VideoFragment_ViewBinding(VideoFragment target, View source) {
    this.target = target;

    target.view_my_more = Utils.findRequiredViewAsType(source, R.id.view_my_more, "field 'view_my_more'", TextView.class);
    target.view_hot_more = Utils.findRequiredViewAsType(source, R.id.view_hot_more, "field 'view_hot_more'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    // Unbinding twice throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_my_more = null;
    target.view_hot_more = null;
  }
}
