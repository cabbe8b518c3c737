/*
 * Binds fmWinning's single list view from a root view and clears it on unbind; the view is
 * required, and unbinding a second time throws.
 */
package com.pelrimex.hizhua.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class fmWinning_ViewBinding implements Unbinder {
  private fmWinning target;

  @UiThread
  public fmWinning_ViewBinding(fmWinning target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    fmWinning target = this.target;
    // Clearing target first makes any later unbind call hit the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
