/*
 * Links ActGrabAppeal's fields to views found by id under a root view and wires the send button to
 * onClickSend through a debouncing click listener. The one-argument constructor uses the
 * activity's decor view as that root. unbind clears every field and the button listener.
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

public class ActGrabAppeal_ViewBinding implements Unbinder {
  private ActGrabAppeal target;

  /**
   * Holds the send button so unbind can remove its click listener.
   */
  private View view2131230774;

  @UiThread
  public ActGrabAppeal_ViewBinding(ActGrabAppeal target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActGrabAppeal_ViewBinding(final ActGrabAppeal target, View source) {
    this.target = target;

    View view;
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_contact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'et_contact'", EditText.class);
    target.et_other_appeal = Utils.findRequiredViewAsType(source, R.id.et_other_appeal, "field 'et_other_appeal'", EditText.class);
    // Fetched once as a plain View so the same instance serves both the cast field and the
    // listener.
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'bt_send' and method 'onClickSend'");
    target.bt_send = Utils.castView(view, R.id.bt_send, "field 'bt_send'", Button.class);
    view2131230774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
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
    ActGrabAppeal target = this.target;
    // A null target marks the binding as cleared, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_top = null;
    target.et_contact = null;
    target.et_other_appeal = null;
    target.bt_send = null;
    target.tv_title = null;
    target.rb_0 = null;
    target.rb_1 = null;
    target.rb_2 = null;

    view2131230774.setOnClickListener(null);
    view2131230774 = null;
  }
}
