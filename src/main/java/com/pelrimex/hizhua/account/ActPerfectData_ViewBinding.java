/*
 * Connects ActPerfectData's six annotated view fields to views found under a root view, the
 * window's decor view by default, and sets them back to null in unbind. No click handlers are
 * bound here; the activity sets its own in init. A second unbind throws because target is already
 * null.
 */
package com.pelrimex.hizhua.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActPerfectData_ViewBinding implements Unbinder {
  private ActPerfectData target;

  @UiThread
  public ActPerfectData_ViewBinding(ActPerfectData target) {
    // Searching from the decor view requires setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActPerfectData_ViewBinding(ActPerfectData target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_tj = Utils.findRequiredViewAsType(source, R.id.et_tj, "field 'et_tj'", EditText.class);
    target.et_psd = Utils.findRequiredViewAsType(source, R.id.et_psd, "field 'et_psd'", EditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.et_nickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'et_nickname'", EditText.class);
    target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActPerfectData target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_top = null;
    target.et_tj = null;
    target.et_psd = null;
    target.et_code = null;
    target.et_nickname = null;
    target.tv_agreement = null;
  }
}
