/*
 * Binds ActLoading's background image view from a root view, which defaults to the window's decor
 * view, and clears it on unbind.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActLoading_ViewBinding implements Unbinder {
  private ActLoading target;

  @UiThread
  public ActLoading_ViewBinding(ActLoading target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActLoading_ViewBinding(ActLoading target, View source) {
    this.target = target;

    target.iv_main = Utils.findRequiredViewAsType(source, R.id.iv_main, "field 'iv_main'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActLoading target = this.target;
    // Unbinding twice throws, since the first call clears target; nulling the field drops the
    // activity's reference to the view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_main = null;
  }
}
