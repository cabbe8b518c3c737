/*
 * Binds the three ActDataList view fields by looking them up by id in a source view, which
 * defaults to the window's decor view; a view that is missing or of the wrong type makes the
 * lookup fail. unbind nulls those fields and drops the target.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshListView;
import com.pelrimex.hizhua.R;

public class ActDataList_ViewBinding implements Unbinder {
  private ActDataList target;

  @UiThread
  public ActDataList_ViewBinding(ActDataList target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActDataList_ViewBinding(ActDataList target, View source) {
    this.target = target;

    target.listItem = Utils.findRequiredViewAsType(source, R.id.listItem, "field 'listItem'", PullToRefreshListView.class);
    target.bt_operate = Utils.findRequiredViewAsType(source, R.id.bt_operate, "field 'bt_operate'", Button.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActDataList target = this.target;
    // A second call to unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.bt_operate = null;
    target.tv_hint = null;
  }
}
