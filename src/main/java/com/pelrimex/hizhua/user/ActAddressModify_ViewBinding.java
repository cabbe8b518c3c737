/*
 * Binds an ActAddressModify to its layout. It looks up the address label and three text inputs and
 * stores them in the activity's fields. It also attaches a debounced click on the operate button
 * that forwards to clickBtOperate. unbind clears the fields and the listener, and a second call
 * fails.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActAddressModify_ViewBinding implements Unbinder {
  private ActAddressModify target;

  private View viewBtOperate;

  @UiThread
  public ActAddressModify_ViewBinding(ActAddressModify target) {
    // Searches from the window's decor view, so it only works after setContentView, as the
    // activity's init does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActAddressModify_ViewBinding(final ActAddressModify target, View source) {
    this.target = target;

    View view;
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_detail = Utils.findRequiredViewAsType(source, R.id.et_detail, "field 'et_detail'", EditText.class);
    // The operate view is kept in a field so unbind can remove the click listener from it later.
    view = Utils.findRequiredView(source, R.id.bt_operate, "method 'clickBtOperate'");
    viewBtOperate = view;
    // The debouncing listener ignores a quick repeat tap, so one burst of taps sends a single
    // save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtOperate(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActAddressModify target = this.target;
    // Clearing target first makes any later unbind call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_address = null;
    target.et_name = null;
    target.et_phone = null;
    target.et_detail = null;

    // The listener captures the activity, so it is removed to drop that reference.
    viewBtOperate.setOnClickListener(null);
    viewBtOperate = null;
  }
}
