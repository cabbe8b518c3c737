/*
 * Binds ActRegister's annotated view fields to views in its layout and clears them again, as
 * ButterKnife.bind and the Unbinder it returns expect. The one-argument constructor looks the
 * views up in the activity's window decor view. unbind nulls the target and each field, and throws
 * if called a second time.
 */
package com.pelrimex.hizhua.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActRegister_ViewBinding implements Unbinder {
  private ActRegister target;

  @UiThread
  public ActRegister_ViewBinding(ActRegister target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActRegister_ViewBinding(ActRegister target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.bt_code = Utils.findRequiredViewAsType(source, R.id.bt_code, "field 'bt_code'", Button.class);
    target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActRegister target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_top = null;
    target.et_phone = null;
    target.et_code = null;
    target.bt_code = null;
    target.tv_agreement = null;
  }
}
