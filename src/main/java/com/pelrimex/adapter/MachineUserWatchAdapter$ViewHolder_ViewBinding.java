/*
 * Fills MachineUserWatchAdapter.ViewHolder's single headerImageView from a row by id, as a
 * required HeaderImageView. unbind clears it and throws if called a second time.
 */
package com.pelrimex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;
import com.pelrimex.view.HeaderImageView;

public class MachineUserWatchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MachineUserWatchAdapter.ViewHolder target;

  @UiThread
  public MachineUserWatchAdapter$ViewHolder_ViewBinding(MachineUserWatchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.headerImageView, "field 'headerImageView'", HeaderImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineUserWatchAdapter.ViewHolder target = this.target;
    // Null here means the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerImageView = null;
  }
}
