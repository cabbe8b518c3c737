/*
 * Binds ActGuide's pager and skip button from a root view, which defaults to the window's decor
 * view, and clears them on unbind; findRequiredViewAsType fails when a view is missing or has the
 * wrong type.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActGuide_ViewBinding implements Unbinder {
  private ActGuide target;

  @UiThread
  public ActGuide_ViewBinding(ActGuide target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActGuide_ViewBinding(ActGuide target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.bt_skip = Utils.findRequiredViewAsType(source, R.id.bt_skip, "field 'bt_skip'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActGuide target = this.target;
    // A second unbind throws, because the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.bt_skip = null;
  }
}
