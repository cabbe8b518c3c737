/*
 * Connects PhoneBindActivity's four annotated view fields to the views with matching ids, and
 * clears those fields again on unbind.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PhoneBindActivity_ViewBinding implements Unbinder {
  private PhoneBindActivity target;

  @UiThread
  public PhoneBindActivity_ViewBinding(PhoneBindActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneBindActivity_ViewBinding(PhoneBindActivity target, View source) {
    this.target = target;

    // The required-view lookups throw if an id is missing; the typed ones also throw if the view
    // has another class. The quoted field name goes into that message.
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.bt_code = Utils.findRequiredViewAsType(source, R.id.bt_code, "field 'bt_code'", Button.class);
    target.view_return = Utils.findRequiredView(source, R.id.view_return, "field 'view_return'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneBindActivity target = this.target;
    // The first call nulls target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_phone = null;
    target.et_code = null;
    target.bt_code = null;
    target.view_return = null;
  }
}
