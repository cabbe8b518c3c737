/*
 * Assigns ActVideoList's grid and hint views by id from a view tree, and sets them back to null on
 * unbind.
 */
package com.pelrimex.hizhua.find;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshGridView;
import com.pelrimex.hizhua.R;

public class ActVideoList_ViewBinding implements Unbinder {
  private ActVideoList target;

  @UiThread
  public ActVideoList_ViewBinding(ActVideoList target) {
    // Searches the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActVideoList_ViewBinding(ActVideoList target, View source) {
    this.target = target;

    target.listItem = Utils.findRequiredViewAsType(source, R.id.listitem, "field 'listItem'", PullToRefreshGridView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActVideoList target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.tv_hint = null;
  }
}
