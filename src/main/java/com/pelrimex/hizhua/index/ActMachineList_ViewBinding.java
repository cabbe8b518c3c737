package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.pullrefresh.PullToRefreshListView;

public class MachineListActivity_ViewBinding implements Unbinder {
  private MachineListActivity target;

  @UiThread
  public MachineListActivity_ViewBinding(MachineListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MachineListActivity_ViewBinding(MachineListActivity target, View source) {
    this.target = target;

    target.listItem = Utils.findRequiredViewAsType(source, R.id.listItem, "field 'listItem'", PullToRefreshListView.class);
    target.view_refresh = Utils.findRequiredView(source, R.id.view_refresh, "field 'view_refresh'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.view_refresh = null;
  }
}
