/*
 * Looks up each of ActUserInfo's bound views by id, assigns them to its fields, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view, and the
 * two-argument one searches any given root. Utils.findRequiredViewAsType fails and names the field
 * when a view is missing or has the wrong type.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActUserInfo_ViewBinding implements Unbinder {
  private ActUserInfo target;

  @UiThread
  public ActUserInfo_ViewBinding(ActUserInfo target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActUserInfo_ViewBinding(ActUserInfo target, View source) {
    this.target = target;

    target.tv_nick_1 = Utils.findRequiredViewAsType(source, R.id.tv_nick_1, "field 'tv_nick_1'", TextView.class);
    target.tv_id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_id'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.iv_headimg = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'iv_headimg'", ImageView.class);
    target.tv_nick = Utils.findRequiredViewAsType(source, R.id.tv_nick, "field 'tv_nick'", TextView.class);
    target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tv_email'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActUserInfo target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once the bindings are
    // cleared.
    target.tv_nick_1 = null;
    target.tv_id = null;
    target.tv_name = null;
    target.iv_headimg = null;
    target.tv_nick = null;
    target.tv_sex = null;
    target.tv_phone = null;
    target.tv_email = null;
    target.tv_address = null;
  }
}
