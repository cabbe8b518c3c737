/*
 * Binds ActProductList's grid, both payment check boxes, the balance text and the recharge-list
 * link to the layout, and routes clicks on the link through a debounced listener to
 * onClickChargeList. unbind nulls those fields and detaches the link's listener; it may run only
 * once, and a second call throws. The activity's other click handlers are set in its own init.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xy.lib.view.GridViewNoScroll;
import com.pelrimex.hizhua.R;

public class ActProductList_ViewBinding implements Unbinder {
  private ActProductList target;

  /**
   * A separate reference to the link, so its listener can still be removed after
   * target.tv_recharge_list is nulled.
   */
  private View viewRechargeList;

  @UiThread
  public ActProductList_ViewBinding(ActProductList target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActProductList_ViewBinding(final ActProductList target, View source) {
    this.target = target;

    target.gv_list = Utils.findRequiredViewAsType(source, R.id.gv_list, "field 'gv_list'", GridViewNoScroll.class);
    target.cb_alipay = Utils.findRequiredViewAsType(source, R.id.cb_alipay, "field 'cb_alipay'", CheckBox.class);
    target.cb_wxpay = Utils.findRequiredViewAsType(source, R.id.cb_wxpay, "field 'cb_wxpay'", CheckBox.class);
    target.tv_cp = Utils.findRequiredViewAsType(source, R.id.tv_cp, "field 'tv_cp'", TextView.class);
    View view;
    // Looked up once and used for both the field and the listener, so a missing id fails before
    // either is set.
    view = Utils.findRequiredView(source, R.id.tv_recharge_list, "field 'tv_recharge_list' and method 'onClickChargeList'");
    target.tv_recharge_list = Utils.castView(view, R.id.tv_recharge_list, "field 'tv_recharge_list'", TextView.class);
    viewRechargeList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChargeList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActProductList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gv_list = null;
    target.cb_alipay = null;
    target.cb_wxpay = null;
    target.tv_cp = null;
    target.tv_recharge_list = null;

    viewRechargeList.setOnClickListener(null);
    viewRechargeList = null;
  }
}
