/*
 * Binds an ActCouponCode to its layout by finding the header image, code input and share text view
 * by id and storing them in the activity's fields. unbind nulls those fields and works only once.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActCouponCode_ViewBinding implements Unbinder {
  private ActCouponCode target;

  @UiThread
  public ActCouponCode_ViewBinding(ActCouponCode target) {
    // The decor view is the lookup root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActCouponCode_ViewBinding(ActCouponCode target, View source) {
    this.target = target;

    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.tv_share_my_code = Utils.findRequiredViewAsType(source, R.id.tv_share_my_code, "field 'tv_share_my_code'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActCouponCode target = this.target;
    // Fails if already unbound, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_top = null;
    target.et_code = null;
    target.tv_share_my_code = null;
  }
}
