/*
 * Connects the ActMachineOperate screen to its layout. The constructor looks up each required view
 * by id and stores it in the activity's fields. It also attaches debounced click listeners that
 * forward to the activity's handlers, and unbind undoes both steps. ButterKnife's Utils throws if
 * an id is absent under the source view or its view has another type, so a layout change that
 * drops or retypes one of these views fails at construction instead of later. unbind may run only
 * once; after it the activity's view fields are null and no forwarded click can reach the
 * activity.
 */
package com.pelrimex.hizhua.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xy.lib.view.MarqueeView;
import com.pelrimex.hizhua.R;

import master.flame.danmaku.ui.widget.DanmakuView;

public class ActMachineOperate_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; the null check on this field is what rejects a second unbind call.
   */
  private ActMachineOperate target;

  /**
   * The five click-target views below are kept only so unbind can remove their listeners. Each
   * listener captures target, so a listener left attached would keep the activity reachable from
   * its view.
   */
  private View ivClose;

  private View ivBack;

  private View ivGrabClick;

  private View ivVideoCamera;

  private View ivHelp;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs or every required lookup throws.
   */
  @UiThread
  public ActMachineOperate_ViewBinding(ActMachineOperate target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActMachineOperate_ViewBinding(final ActMachineOperate target, View source) {
    this.target = target;

    View view;
    // Each lookup searches under source; the quoted text only labels the error thrown when the
    // view is missing or has another type.
    target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
    target.tv_marqueeView = Utils.findRequiredViewAsType(source, R.id.tv_marqueeView, "field 'tv_marqueeView'", TextView.class);
    target.tv_cp_machine = Utils.findRequiredViewAsType(source, R.id.tv_cp_machine, "field 'tv_cp_machine'", TextView.class);
    target.tv_view_wait = Utils.findRequiredViewAsType(source, R.id.tv_view_wait, "field 'tv_view_wait'", TextView.class);
    target.tv_cp_total = Utils.findRequiredViewAsType(source, R.id.tv_cp_total, "field 'tv_cp_total'", TextView.class);
    target.tv_machine_name = Utils.findRequiredViewAsType(source, R.id.tv_machine_name, "field 'tv_machine_name'", TextView.class);
    target.cb_music = Utils.findRequiredViewAsType(source, R.id.cb_music, "field 'cb_music'", CheckBox.class);
    target.iv_ready_go = Utils.findRequiredViewAsType(source, R.id.iv_ready_go, "field 'iv_ready_go'", ImageView.class);
    target.iv_operation_tip_top = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_top, "field 'iv_operation_tip_top'", ImageView.class);
    target.iv_operation_tip_bottom = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_bottom, "field 'iv_operation_tip_bottom'", ImageView.class);
    target.iv_operation_tip_left = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_left, "field 'iv_operation_tip_left'", ImageView.class);
    target.iv_operation_tip_right = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_right, "field 'iv_operation_tip_right'", ImageView.class);
    // view_play is looked up without a type check, so the field can hold any View subtype from the
    // layout.
    target.view_play = Utils.findRequiredView(source, R.id.view_play, "field 'view_play'");
    target.iv_delay = Utils.findRequiredViewAsType(source, R.id.iv_delay, "field 'iv_delay'", ImageView.class);
    target.tv_delay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tv_delay'", TextView.class);
    target.danmuView = Utils.findRequiredViewAsType(source, R.id.danmuView, "field 'danmuView'", DanmakuView.class);
    target.cb_danmu = Utils.findRequiredViewAsType(source, R.id.cb_danmu, "field 'cb_danmu'", CheckBox.class);
    target.iv_operate_up = Utils.findRequiredViewAsType(source, R.id.iv_operate_up, "field 'iv_operate_up'", ImageView.class);
    target.iv_operate_down = Utils.findRequiredViewAsType(source, R.id.iv_operate_down, "field 'iv_operate_down'", ImageView.class);
    target.iv_operate_left = Utils.findRequiredViewAsType(source, R.id.iv_operate_left, "field 'iv_operate_left'", ImageView.class);
    target.iv_operate_right = Utils.findRequiredViewAsType(source, R.id.iv_operate_right, "field 'iv_operate_right'", ImageView.class);
    target.view_operate = Utils.findRequiredViewAsType(source, R.id.view_operate, "field 'view_operate'", LinearLayout.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    // iv_close and iv_back share ocClickClose and pass the clicked view, so the handler can tell
    // the two apart.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'ocClickClose'");
    ivClose = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ocClickClose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'ocClickClose'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ocClickClose(v);
      }
    });
    // onClickGrab and the two handlers after it take no argument, so unlike ocClickClose they
    // cannot tell which view was clicked.
    view = Utils.findRequiredView(source, R.id.iv_grab_click, "method 'onClickGrab'");
    ivGrabClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGrab();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_camera, "method 'onClickCamera'");
    ivVideoCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_help, "method 'onClickHelp'");
    ivHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local and clears the field first, so a repeated call finds null and
    // throws instead of touching the views again.
    ActMachineOperate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.marqueeView = null;
    target.tv_marqueeView = null;
    target.tv_cp_machine = null;
    target.tv_view_wait = null;
    target.tv_cp_total = null;
    target.tv_machine_name = null;
    target.cb_music = null;
    target.iv_ready_go = null;
    target.iv_operation_tip_top = null;
    target.iv_operation_tip_bottom = null;
    target.iv_operation_tip_left = null;
    target.iv_operation_tip_right = null;
    target.view_play = null;
    target.iv_delay = null;
    target.tv_delay = null;
    target.danmuView = null;
    target.cb_danmu = null;
    target.iv_operate_up = null;
    target.iv_operate_down = null;
    target.iv_operate_left = null;
    target.iv_operate_right = null;
    target.view_operate = null;
    target.tv_time = null;

    // Each listener is removed before its field is nulled, because the field is this binding's
    // only handle to that view.
    ivClose.setOnClickListener(null);
    ivClose = null;
    ivBack.setOnClickListener(null);
    ivBack = null;
    ivGrabClick.setOnClickListener(null);
    ivGrabClick = null;
    ivVideoCamera.setOnClickListener(null);
    ivVideoCamera = null;
    ivHelp.setOnClickListener(null);
    ivHelp = null;
  }
}
