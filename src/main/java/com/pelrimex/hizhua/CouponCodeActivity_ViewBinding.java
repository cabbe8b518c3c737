/*
 * Binds CouponCodeActivity's three view fields to views in its layout, and clears them again on
 * unbind.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CouponCodeActivity_ViewBinding implements Unbinder {
  private CouponCodeActivity target;

  @UiThread
  public CouponCodeActivity_ViewBinding(CouponCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CouponCodeActivity_ViewBinding(CouponCodeActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the view is absent or of another type.
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.tv_share_my_code = Utils.findRequiredViewAsType(source, R.id.tv_share_my_code, "field 'tv_share_my_code'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponCodeActivity target = this.target;
    // unbind works once. The target reference is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_top = null;
    target.et_code = null;
    target.tv_share_my_code = null;
  }
}
