/*
 * Connects ActLogin's annotated view fields to views in its layout and routes clicks on the WeChat
 * login button to onClickLoginWx through a debouncing listener. The constructor fills the fields
 * from a given root view, or from the window's decor view by default. unbind clears them and the
 * click listener, and a second call throws.
 */
package com.pelrimex.hizhua.account;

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

import com.pelrimex.hizhua.R;

public class ActLogin_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ActLogin target;

  /**
   * The WeChat login button, kept so that unbind can remove its listener.
   */
  private View view2131230769;

  @UiThread
  public ActLogin_ViewBinding(ActLogin target) {
    // Searches from the activity's whole window, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActLogin_ViewBinding(final ActLogin target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.cb_remember = Utils.findRequiredViewAsType(source, R.id.cb_remember, "field 'cb_remember'", CheckBox.class);
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.et_user = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'et_user'", EditText.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    target.tv_login_type = Utils.findRequiredViewAsType(source, R.id.tv_login_type, "field 'tv_login_type'", TextView.class);
    target.bt_code = Utils.findRequiredViewAsType(source, R.id.bt_code, "field 'bt_code'", Button.class);
    target.tv_register = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tv_register'", TextView.class);
    view2131230769 = Utils.findRequiredView(source, R.id.bt_login_wx, "method 'onClickLoginWx'");
    // The debouncing listener drops a click that comes right after another, so a double tap does
    // not start the WeChat request twice.
    view2131230769.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLoginWx();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActLogin target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_remember = null;
    target.iv_top = null;
    target.et_user = null;
    target.et_pwd = null;
    target.tv_login_type = null;
    target.bt_code = null;
    target.tv_register = null;

    view2131230769.setOnClickListener(null);
    view2131230769 = null;
  }
}
