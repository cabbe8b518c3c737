/*
 * Connects a ChooseAddressWheel to the views under a source view using the Butter Knife binding
 * contract. The constructor fills the three wheel fields and wires the confirm and cancel buttons
 * to the target's confirm and cancel methods. unbind undoes all of this and may run only once.
 */
package com.pelrimex.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;
import com.pelrimex.view.wheelview.MyWheelView;

public class ChooseAddressWheel_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private ChooseAddressWheel target;

  /**
   * The buttons are kept so that unbind can remove their click listeners.
   */
  private View confirmView;

  private View cancelView;

  @UiThread
  public ChooseAddressWheel_ViewBinding(final ChooseAddressWheel target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not a MyWheelView; the quoted text names the
    // field in that error.
    target.provinceWheel = Utils.findRequiredViewAsType(source, R.id.province_wheel, "field 'provinceWheel'", MyWheelView.class);
    target.cityWheel = Utils.findRequiredViewAsType(source, R.id.city_wheel, "field 'cityWheel'", MyWheelView.class);
    target.districtWheel = Utils.findRequiredViewAsType(source, R.id.district_wheel, "field 'districtWheel'", MyWheelView.class);
    view = Utils.findRequiredView(source, R.id.confirm_button, "method 'confirm'");
    confirmView = view;
    // The debouncing listener ignores a second click that comes before the first has been handled,
    // so confirm is not called twice by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseAddressWheel target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.provinceWheel = null;
    target.cityWheel = null;
    target.districtWheel = null;

    // Removing the anonymous listeners stops the button views from keeping a reference to the
    // target.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
