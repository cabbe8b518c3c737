/*
 * Binds ActResetPsd's five annotated view fields to views in its layout and clears them again, for
 * ButterKnife.bind and the Unbinder it returns. The one-argument constructor searches the
 * activity's window decor view.
 */
package com.pelrimex.hizhua.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActResetPsd_ViewBinding implements Unbinder {
  private ActResetPsd target;

  @UiThread
  public ActResetPsd_ViewBinding(ActResetPsd target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActResetPsd_ViewBinding(ActResetPsd target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view is of another type.
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_psd = Utils.findRequiredViewAsType(source, R.id.et_psd, "field 'et_psd'", EditText.class);
    target.et_psd_again = Utils.findRequiredViewAsType(source, R.id.et_psd_again, "field 'et_psd_again'", EditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.bt_code = Utils.findRequiredViewAsType(source, R.id.bt_code, "field 'bt_code'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActResetPsd target = this.target;
    // A second unbind throws; otherwise the target reference and every bound field are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_phone = null;
    target.et_psd = null;
    target.et_psd_again = null;
    target.et_code = null;
    target.bt_code = null;
  }
}
