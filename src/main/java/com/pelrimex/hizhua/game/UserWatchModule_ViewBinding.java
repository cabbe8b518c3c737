/*
 * Binds four views of a UserWatchModule (a header image, two text views and a grid) by id from a
 * source view, and clears them again in unbind. The constructor fills the target's fields. unbind
 * nulls them, and it works only once per binding.
 */
package com.pelrimex.hizhua.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;
import com.pelrimex.view.HeaderImageView;

public class UserWatchModule_ViewBinding implements Unbinder {
  private UserWatchModule target;

  @UiThread
  public UserWatchModule_ViewBinding(UserWatchModule target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view there has
    // a different type.
    target.controlUser = Utils.findRequiredViewAsType(source, R.id.controlUser, "field 'controlUser'", HeaderImageView.class);
    target.tv_control_user = Utils.findRequiredViewAsType(source, R.id.tv_control_user, "field 'tv_control_user'", TextView.class);
    target.gv_user_watch = Utils.findRequiredViewAsType(source, R.id.gv_user_watch, "field 'gv_user_watch'", GridView.class);
    target.tv_watch_count = Utils.findRequiredViewAsType(source, R.id.tv_watch_count, "field 'tv_watch_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserWatchModule target = this.target;
    // A second unbind fails here because the first one set target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlUser = null;
    target.tv_control_user = null;
    target.gv_user_watch = null;
    target.tv_watch_count = null;
  }
}
