/*
 * Assigns ActRankList's six bound view fields by looking up their ids in a view tree, and sets
 * them back to null on unbind.
 */
package com.pelrimex.hizhua.find;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActRankList_ViewBinding implements Unbinder {
  private ActRankList target;

  @UiThread
  public ActRankList_ViewBinding(ActRankList target) {
    // Without an explicit source view, lookups search the activity's whole window, so
    // setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActRankList_ViewBinding(ActRankList target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.rb_week = Utils.findRequiredViewAsType(source, R.id.rb_week, "field 'rb_week'", RadioButton.class);
    target.rb_month = Utils.findRequiredViewAsType(source, R.id.rb_month, "field 'rb_month'", RadioButton.class);
    target.rb_total = Utils.findRequiredViewAsType(source, R.id.rb_total, "field 'rb_total'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActRankList target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_hint = null;
    target.listView = null;
    target.radioGroup = null;
    target.rb_week = null;
    target.rb_month = null;
    target.rb_total = null;
  }
}
