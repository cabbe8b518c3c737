/*
 * Connects GrabAppealActivity's fields to views found under a root view and routes bt_send clicks
 * to onClickSend; unbind reverses this. It must be built after the activity's layout is set, since
 * each lookup requires its view to exist with the expected type. Each binding can be unbound only
 * once.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GrabAppealActivity_ViewBinding implements Unbinder {
  private GrabAppealActivity target;

  /**
   * Kept so that unbind can detach the click listener set on it.
   */
  private View viewSend;

  @UiThread
  public GrabAppealActivity_ViewBinding(GrabAppealActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrabAppealActivity_ViewBinding(final GrabAppealActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given type,
    // naming the field in the message.
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_contact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'et_contact'", EditText.class);
    target.et_other_appeal = Utils.findRequiredViewAsType(source, R.id.et_other_appeal, "field 'et_other_appeal'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'bt_send' and method 'onClickSend'");
    target.bt_send = Utils.castView(view, R.id.bt_send, "field 'bt_send'", Button.class);
    viewSend = view;
    // DebouncingOnClickListener filters out rapid repeat taps before calling onClickSend.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSend();
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rb_0 = Utils.findRequiredViewAsType(source, R.id.rb_0, "field 'rb_0'", CheckBox.class);
    target.rb_1 = Utils.findRequiredViewAsType(source, R.id.rb_1, "field 'rb_1'", CheckBox.class);
    target.rb_2 = Utils.findRequiredViewAsType(source, R.id.rb_2, "field 'rb_2'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GrabAppealActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.iv_top = null;
    target.et_contact = null;
    target.et_other_appeal = null;
    target.bt_send = null;
    target.tv_title = null;
    target.rb_0 = null;
    target.rb_1 = null;
    target.rb_2 = null;

    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
