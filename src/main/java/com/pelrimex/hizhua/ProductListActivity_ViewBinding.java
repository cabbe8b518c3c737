/*
 * Looks up the activity's tv_cp and tv_recharge_list views under a root view and stores them in
 * the activity's fields. Taps on the recharge view are debounced and sent to onClickChargeList.
 * unbind undoes all of this and may run only once.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProductListActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private ProductListActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view it was attached to.
   */
  private View viewRechargeList;

  @UiThread
  public ProductListActivity_ViewBinding(ProductListActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductListActivity_ViewBinding(final ProductListActivity target, View source) {
    this.target = target;

    View view;
    target.tv_cp = Utils.findRequiredViewAsType(source, R.id.tv_cp, "field 'tv_cp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_recharge_list, "field 'tv_recharge_list' and method 'onClickChargeList'");
    target.tv_recharge_list = Utils.castView(view, R.id.tv_recharge_list, "field 'tv_recharge_list'", TextView.class);
    viewRechargeList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChargeList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductListActivity target = this.target;
    // A null target means unbind already ran, so the second call fails instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_cp = null;
    target.tv_recharge_list = null;

    // Dropping the listener releases the anonymous class that holds the activity.
    viewRechargeList.setOnClickListener(null);
    viewRechargeList = null;
  }
}
