/*
 * Fills AdapterMachineList.ViewHolder from an inflated machine row: logo, name, info text, cost
 * text and the outer view_main container, each found by id and required. unbind clears the
 * holder's references and may run only once.
 */
package com.pelrimex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class AdapterMachineList$ViewHolder_ViewBinding implements Unbinder {
  private AdapterMachineList.ViewHolder target;

  @UiThread
  public AdapterMachineList$ViewHolder_ViewBinding(AdapterMachineList.ViewHolder target,
      View source) {
    this.target = target;

    target.iv_logo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'iv_logo'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    target.tv_cp = Utils.findRequiredViewAsType(source, R.id.tv_cp, "field 'tv_cp'", TextView.class);
    // view_main is kept as a plain View with no type check; the adapter uses it only for padding.
    target.view_main = Utils.findRequiredView(source, R.id.view_main, "field 'view_main'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterMachineList.ViewHolder target = this.target;
    // A cleared target marks an earlier unbind, so repeated calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_logo = null;
    target.tv_name = null;
    target.tv_info = null;
    target.tv_cp = null;
    target.view_main = null;
  }
}
