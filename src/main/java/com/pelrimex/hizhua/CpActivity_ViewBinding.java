/*
 * Binds CpActivity's list and hint views from its layout, and clears them on unbind. unbind may be
 * called only once; a second call throws.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.pullrefresh.PullToRefreshListView;

public class CpActivity_ViewBinding implements Unbinder {
  private CpActivity target;

  @UiThread
  public CpActivity_ViewBinding(CpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CpActivity_ViewBinding(CpActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the view is missing or of another type.
    target.listItem = Utils.findRequiredViewAsType(source, R.id.listitem, "field 'listItem'", PullToRefreshListView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.tv_hint = null;
  }
}
