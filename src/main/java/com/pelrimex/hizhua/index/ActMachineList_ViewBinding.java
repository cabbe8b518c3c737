/*
 * Fills ActMachineList's pull-to-refresh grid and refresh view from a root view, by default the
 * activity's decor view, and clears both on unbind; both views are required.
 */
package com.pelrimex.hizhua.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshGridView;
import com.pelrimex.hizhua.R;

public class ActMachineList_ViewBinding implements Unbinder {
  private ActMachineList target;

  @UiThread
  public ActMachineList_ViewBinding(ActMachineList target) {
    // The decor view holds the content only after setContentView, so binding must come after it,
    // as ActMachineList.init does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActMachineList_ViewBinding(ActMachineList target, View source) {
    this.target = target;

    target.listItem = Utils.findRequiredViewAsType(source, R.id.listItem, "field 'listItem'", PullToRefreshGridView.class);
    target.view_refresh = Utils.findRequiredView(source, R.id.view_refresh, "field 'view_refresh'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ActMachineList target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.view_refresh = null;
  }
}
