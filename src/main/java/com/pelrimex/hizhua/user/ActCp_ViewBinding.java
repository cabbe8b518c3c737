/*
 * Binds an ActCp to its layout by finding the pull-to-refresh list and the hint text by id and
 * storing them in the activity's fields. unbind nulls both and can run only once.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshListView;
import com.pelrimex.hizhua.R;

public class ActCp_ViewBinding implements Unbinder {
  private ActCp target;

  @UiThread
  public ActCp_ViewBinding(ActCp target) {
    // Binding starts from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActCp_ViewBinding(ActCp target, View source) {
    this.target = target;

    target.listItem = Utils.findRequiredViewAsType(source, R.id.listitem, "field 'listItem'", PullToRefreshListView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActCp target = this.target;
    // A repeat call fails here because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.tv_hint = null;
  }
}
