/*
 * Wires ActPrizeList's views to its layout with ButterKnife. The constructor looks up the list,
 * hint text, mailing button, radio group, bottom view and four radio buttons, and attaches
 * debounced click listeners that forward to onClickMailing and onClickExchange. The two clicked
 * views are kept in viewMailing and viewExchange, so unbind can detach their listeners after it
 * nulls the activity's fields. Every lookup is required, so a missing id or a wrong type fails at
 * bind time with the quoted field name in the message.
 */
package com.pelrimex.hizhua.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshListView;
import com.pelrimex.hizhua.R;

public class ActPrizeList_ViewBinding implements Unbinder {
  private ActPrizeList target;

  /**
   * Kept separately from target.bt_mailing, which unbind nulls first, so the listener can still be
   * removed afterwards.
   */
  private View viewMailing;

  private View viewExchange;

  @UiThread
  public ActPrizeList_ViewBinding(ActPrizeList target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActPrizeList_ViewBinding(final ActPrizeList target, View source) {
    this.target = target;

    target.listItem = Utils.findRequiredViewAsType(source, R.id.listItem, "field 'listItem'", PullToRefreshListView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_mailing, "field 'bt_mailing' and method 'onClickMailing'");
    target.bt_mailing = Utils.castView(view, R.id.bt_mailing, "field 'bt_mailing'", Button.class);
    viewMailing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMailing();
      }
    });
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.view_bottom = Utils.findRequiredView(source, R.id.view_bottom, "field 'view_bottom'");
    // bt_exchange is only a click source and is assigned to no activity field, so viewExchange is
    // the only reference unbind can use.
    view = Utils.findRequiredView(source, R.id.bt_exchange, "method 'onClickExchange'");
    viewExchange = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExchange();
      }
    });
    // The four radio buttons are collected into one list in rb_0 to rb_3 order; if any one is
    // missing, the whole bind fails.
    target.listRb = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.rb_0, "field 'listRb'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rb_1, "field 'listRb'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rb_2, "field 'listRb'", RadioButton.class), 
        Utils.findRequiredViewAsType(source, R.id.rb_3, "field 'listRb'", RadioButton.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ActPrizeList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listItem = null;
    target.tv_hint = null;
    target.bt_mailing = null;
    target.radioGroup = null;
    target.view_bottom = null;
    target.listRb = null;

    viewMailing.setOnClickListener(null);
    viewMailing = null;
    viewExchange.setOnClickListener(null);
    viewExchange = null;
  }
}
