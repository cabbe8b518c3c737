/*
 * Wires DialogFactory's annotated fields and click methods to the views found in its window. The
 * constructor fills each field and attaches debouncing click listeners that call onClickLeft,
 * onClickRight and onClickClose. unbind() reverses this exactly once.
 */
package com.pelrimex.hizhua.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class DialogFactory_ViewBinding implements Unbinder {
  private DialogFactory target;

  /**
   * References to the clicked views are held here so unbind() can detach their listeners; the
   * close view has no field on the target to reach it through.
   */
  private View leftButtonView;
  private View rightButtonView;
  private View closeView;

  @UiThread
  public DialogFactory_ViewBinding(DialogFactory target) {
    // Uses the dialog's decor view as the search root, so the dialog's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogFactory_ViewBinding(final DialogFactory target, View source) {
    this.target = target;

    View view;
    // The findRequired* helpers throw when an id is missing from the layout or has the wrong type,
    // with the quoted description in the message.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_left, "field 'bt_left' and method 'onClickLeft'");
    target.bt_left = Utils.castView(view, R.id.bt_left, "field 'bt_left'", Button.class);
    leftButtonView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled in the same frame, so a double tap calls onClickLeft once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_right, "field 'bt_right' and method 'onClickRight'");
    target.bt_right = Utils.castView(view, R.id.bt_right, "field 'bt_right'", Button.class);
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRight();
      }
    });
    target.view_left = Utils.findRequiredView(source, R.id.view_left, "field 'view_left'");
    target.view_right = Utils.findRequiredView(source, R.id.view_right, "field 'view_right'");
    view = Utils.findRequiredView(source, R.id.view_close, "method 'onClickClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogFactory target = this.target;
    // A second unbind() fails here rather than clearing an already detached target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
    target.bt_left = null;
    target.bt_right = null;
    target.view_left = null;
    target.view_right = null;

    // Removing the listeners drops their references to the target, so the views no longer keep the
    // dialog reachable.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
