/*
 * Fills PingModule's two delay views from a root view. ButterKnife.bind in PingModule's
 * constructor reaches this class, so a missing view or a wrong type throws there.
 */
package com.pelrimex.hizhua.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class PingModule_ViewBinding implements Unbinder {
  private PingModule target;

  @UiThread
  public PingModule_ViewBinding(PingModule target, View source) {
    this.target = target;

    target.iv_delay = Utils.findRequiredViewAsType(source, R.id.iv_delay, "field 'iv_delay'", ImageView.class);
    target.tv_delay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tv_delay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw.
    PingModule target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_delay = null;
    target.tv_delay = null;
  }
}
