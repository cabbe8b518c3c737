/*
 * Finds the user screen's header image and five text views in the given view tree, stores them in
 * the ActUser's fields, and sends clicks on the settings row to onClickSet. unbind undoes this
 * once: it nulls those fields, removes the click listener and drops its references, so a second
 * call throws.
 */
package com.pelrimex.hizhua.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActUser_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind, and null afterwards.
   */
  private ActUser target;

  private View rlSet;

  @UiThread
  public ActUser_ViewBinding(ActUser target) {
    // With no root given, views are searched in the activity's whole decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActUser_ViewBinding(final ActUser target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type, naming the field in the message;
    // note that iv_user takes the iv_headimg view.
    target.iv_user = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'iv_user'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_id = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'tv_id'", TextView.class);
    target.tv_rank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tv_rank'", TextView.class);
    target.tv_record = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tv_record'", TextView.class);
    target.tv_cp = Utils.findRequiredViewAsType(source, R.id.tv_cp, "field 'tv_cp'", TextView.class);
    // The row is kept in rlSet only so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.rl_set, "method 'onClickSet'");
    rlSet = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls onClickSet only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSet();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActUser target = this.target;
    // target doubles as the bound flag, so null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_user = null;
    target.tv_name = null;
    target.tv_id = null;
    target.tv_rank = null;
    target.tv_record = null;
    target.tv_cp = null;

    rlSet.setOnClickListener(null);
    rlSet = null;
  }
}
