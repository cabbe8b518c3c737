/*
 * Fills the five input and button fields of a ResetPsdActivity from its layout, failing if a
 * required view id is missing or has the wrong type. unbind clears them again. No click bindings
 * are made here; the activity attaches its own listeners.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ResetPsdActivity_ViewBinding implements Unbinder {
  private ResetPsdActivity target;

  @UiThread
  public ResetPsdActivity_ViewBinding(ResetPsdActivity target) {
    // Searches from the window's decor view, so setContentView must already have run, as it does
    // in the activity's onCreate before init.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPsdActivity_ViewBinding(ResetPsdActivity target, View source) {
    this.target = target;

    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_psd = Utils.findRequiredViewAsType(source, R.id.et_psd, "field 'et_psd'", EditText.class);
    target.et_psd_again = Utils.findRequiredViewAsType(source, R.id.et_psd_again, "field 'et_psd_again'", EditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.bt_code = Utils.findRequiredViewAsType(source, R.id.bt_code, "field 'bt_code'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPsdActivity target = this.target;
    // A null target means unbind already ran, so the second call fails instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_phone = null;
    target.et_psd = null;
    target.et_psd_again = null;
    target.et_code = null;
    target.bt_code = null;
  }
}
