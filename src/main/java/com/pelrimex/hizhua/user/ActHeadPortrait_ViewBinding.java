/*
 * Binds ActHeadPortrait's iv_headimg field to the ImageView with that id in the given view tree,
 * and clears it on unbind; the one-argument constructor uses the activity window's decor view as
 * the tree.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActHeadPortrait_ViewBinding implements Unbinder {
  private ActHeadPortrait target;

  @UiThread
  public ActHeadPortrait_ViewBinding(ActHeadPortrait target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActHeadPortrait_ViewBinding(ActHeadPortrait target, View source) {
    this.target = target;

    target.iv_headimg = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'iv_headimg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActHeadPortrait target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_headimg = null;
  }
}
