/*
 * Wires a DialogPayCheck's views and clicks. The constructor looks up the operate button, both
 * pay-type check boxes and the two pay-type rows by id, and stores the button and check boxes in
 * the dialog's fields. It sends operate clicks to onClickOperata and every pay-type click to
 * onClickPayType. The two rows are kept only so unbind can detach their listeners, and unbind
 * undoes each step once.
 */
package com.pelrimex.hizhua.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class DialogPayCheck_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as cleared so that a second unbind throws.
   */
  private DialogPayCheck target;

  private View btOperateView;
  private View cbAlipayView;
  private View cbWxpayView;
  private View rlWxpayView;
  private View rlAlipayView;

  @UiThread
  public DialogPayCheck_ViewBinding(DialogPayCheck target) {
    // Searches from the dialog window's decor view, so the window must already hold its content
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogPayCheck_ViewBinding(final DialogPayCheck target, View source) {
    this.target = target;

    View view;
    // Throws if source has no view with this id; the description text is used only in that error
    // message.
    view = Utils.findRequiredView(source, R.id.bt_operate, "field 'bt_operate' and method 'onClickOperata'");
    target.bt_operate = Utils.castView(view, R.id.bt_operate, "field 'bt_operate'", Button.class);
    btOperateView = view;
    // The debouncing listener drops a click that comes before an earlier one has been handled, so
    // a double tap does not call onClickOperata twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOperata();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_alipay, "field 'cb_alipay' and method 'onClickPayType'");
    target.cb_alipay = Utils.castView(view, R.id.cb_alipay, "field 'cb_alipay'", CheckBox.class);
    cbAlipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPayType(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_wxpay, "field 'cb_wxpay' and method 'onClickPayType'");
    target.cb_wxpay = Utils.castView(view, R.id.cb_wxpay, "field 'cb_wxpay'", CheckBox.class);
    cbWxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPayType(v);
      }
    });
    // Both rows and both check boxes call the same onClickPayType, which receives the clicked view
    // so it can tell them apart by id.
    view = Utils.findRequiredView(source, R.id.rl_wxpay, "method 'onClickPayType'");
    rlWxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPayType(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_alipay, "method 'onClickPayType'");
    rlAlipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPayType(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogPayCheck target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a later unbind on this instance fails at the
    // check above.
    this.target = null;

    target.bt_operate = null;
    target.cb_alipay = null;
    target.cb_wxpay = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer keep the dialog reachable.
    btOperateView.setOnClickListener(null);
    btOperateView = null;
    cbAlipayView.setOnClickListener(null);
    cbAlipayView = null;
    cbWxpayView.setOnClickListener(null);
    cbWxpayView = null;
    rlWxpayView.setOnClickListener(null);
    rlWxpayView = null;
    rlAlipayView.setOnClickListener(null);
    rlAlipayView = null;
  }
}
