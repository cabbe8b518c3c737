/*
 * Binds the fragment's radio group and its week, month and total buttons from the root view, and
 * clears those fields again on unbind. Construction looks up each view by id and type; unbind
 * drops the target before nulling the fields, so a second call throws.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RankingFragment_ViewBinding implements Unbinder {
  private RankingFragment target;

  @UiThread
  public RankingFragment_ViewBinding(RankingFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing view or one of another type makes the call fail, and the
    // quoted field name appears in the message.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.rb_week = Utils.findRequiredViewAsType(source, R.id.rb_week, "field 'rb_week'", RadioButton.class);
    target.rb_month = Utils.findRequiredViewAsType(source, R.id.rb_month, "field 'rb_month'", RadioButton.class);
    target.rb_total = Utils.findRequiredViewAsType(source, R.id.rb_total, "field 'rb_total'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the check above catches any repeat call.
    this.target = null;

    target.radioGroup = null;
    target.rb_week = null;
    target.rb_month = null;
    target.rb_total = null;
  }
}
