/*
 * Finds the iv_headimg view by id under the activity's decor view, or under a given root, sets it
 * on HeadPortraitActivity, and clears it again on unbind.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HeadPortraitActivity_ViewBinding implements Unbinder {
  private HeadPortraitActivity target;

  @UiThread
  public HeadPortraitActivity_ViewBinding(HeadPortraitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HeadPortraitActivity_ViewBinding(HeadPortraitActivity target, View source) {
    this.target = target;

    // Throws if the root has no view with this id or the view is not an ImageView.
    target.iv_headimg = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'iv_headimg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeadPortraitActivity target = this.target;
    // Unbinding works once; the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_headimg = null;
  }
}
