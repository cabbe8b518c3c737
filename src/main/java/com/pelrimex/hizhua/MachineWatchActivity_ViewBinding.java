/*
 * Binds the watch screen's views into fields of a MachineWatchActivity and wires one click
 * handler, then undoes both. The constructor resolves each required id under the root view and
 * adds a debouncing listener on view_send that calls the activity's onClickSendDanmu. The bound
 * view is kept in viewSend so unbind() can remove the listener after it nulls the fields. Like the
 * other bindings, it must be built after the layout is set, and unbind() may run only once.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.media.IjkVideoViewLive;
import com.pelrimex.view.MarqueeView;

import master.flame.danmaku.ui.widget.DanmakuView;

public class MachineWatchActivity_ViewBinding implements Unbinder {
  private MachineWatchActivity target;

  /**
   * Holds the view that carries the click listener; unbind() needs it to detach that listener once
   * the activity fields are gone.
   */
  private View viewSend;

  @UiThread
  public MachineWatchActivity_ViewBinding(MachineWatchActivity target) {
    // Searches from the window's decor view, so setContentView must come before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MachineWatchActivity_ViewBinding(final MachineWatchActivity target, View source) {
    this.target = target;

    target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
    target.tv_marqueeView = Utils.findRequiredViewAsType(source, R.id.tv_marqueeView, "field 'tv_marqueeView'", TextView.class);
    target.tv_cp_machine = Utils.findRequiredViewAsType(source, R.id.tv_cp_machine, "field 'tv_cp_machine'", TextView.class);
    target.tv_view = Utils.findRequiredViewAsType(source, R.id.tv_view, "field 'tv_view'", TextView.class);
    target.tv_wait = Utils.findRequiredViewAsType(source, R.id.tv_wait, "field 'tv_wait'", TextView.class);
    target.tv_cp_total = Utils.findRequiredViewAsType(source, R.id.tv_cp_total, "field 'tv_cp_total'", TextView.class);
    target.tv_machine_name = Utils.findRequiredViewAsType(source, R.id.tv_machine_name, "field 'tv_machine_name'", TextView.class);
    target.bt_operate = Utils.findRequiredViewAsType(source, R.id.bt_operate, "field 'bt_operate'", Button.class);
    target.videoSize = Utils.findRequiredViewAsType(source, R.id.videoSize, "field 'videoSize'", FrameLayout.class);
    // view_progress, view_bottom, view_recharge and view_play are looked up untyped and stored as
    // plain View.
    target.view_progress = Utils.findRequiredView(source, R.id.view_progress, "field 'view_progress'");
    target.iv_maintain = Utils.findRequiredViewAsType(source, R.id.iv_maintain, "field 'iv_maintain'", ImageView.class);
    target.iv_video_loading = Utils.findRequiredViewAsType(source, R.id.iv_video_loading, "field 'iv_video_loading'", ImageView.class);
    target.cb_camera = Utils.findRequiredViewAsType(source, R.id.cb_camera, "field 'cb_camera'", CheckBox.class);
    target.cb_music = Utils.findRequiredViewAsType(source, R.id.cb_music, "field 'cb_music'", CheckBox.class);
    target.iv_prize = Utils.findRequiredViewAsType(source, R.id.iv_prize, "field 'iv_prize'", ImageView.class);
    target.tv_prize_name = Utils.findRequiredViewAsType(source, R.id.tv_prize_name, "field 'tv_prize_name'", TextView.class);
    target.view_bottom = Utils.findRequiredView(source, R.id.view_bottom, "field 'view_bottom'");
    target.view_recharge = Utils.findRequiredView(source, R.id.view_recharge, "field 'view_recharge'");
    target.view_play = Utils.findRequiredView(source, R.id.view_play, "field 'view_play'");
    target.view_show = Utils.findRequiredView(source, R.id.view_show, "field 'view_show'");
    target.iv_delay = Utils.findRequiredViewAsType(source, R.id.iv_delay, "field 'iv_delay'", ImageView.class);
    target.tv_delay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tv_delay'", TextView.class);
    target.et_danmu_1 = Utils.findRequiredViewAsType(source, R.id.et_danmu_1, "field 'et_danmu_1'", EditText.class);
    target.danmuView = Utils.findRequiredViewAsType(source, R.id.danmuView, "field 'danmuView'", DanmakuView.class);
    target.cb_danmu = Utils.findRequiredViewAsType(source, R.id.cb_danmu, "field 'cb_danmu'", CheckBox.class);
    target.fl_camera = Utils.findRequiredViewAsType(source, R.id.fl_camera, "field 'fl_camera'", FrameLayout.class);
    // Only SurfaceView1 is bound here, into video1.
    target.video1 = Utils.findRequiredViewAsType(source, R.id.SurfaceView1, "field 'video1'", IjkVideoViewLive.class);
    // No field is set for view_send; it is only found so a listener can go on it, and the quoted
    // text names the method for the failure message.
    View view = Utils.findRequiredView(source, R.id.view_send, "method 'onClickSendDanmu'");
    viewSend = view;
    // Butter Knife's DebouncingOnClickListener ignores taps that arrive in quick succession, so
    // one burst of taps sends the message only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSendDanmu(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineWatchActivity target = this.target;
    // Throws on a second call, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.marqueeView = null;
    target.tv_marqueeView = null;
    target.tv_cp_machine = null;
    target.tv_view = null;
    target.tv_wait = null;
    target.tv_cp_total = null;
    target.tv_machine_name = null;
    target.bt_operate = null;
    target.videoSize = null;
    target.view_progress = null;
    target.iv_maintain = null;
    target.iv_video_loading = null;
    target.cb_camera = null;
    target.cb_music = null;
    target.iv_prize = null;
    target.tv_prize_name = null;
    target.view_bottom = null;
    target.view_recharge = null;
    target.view_play = null;
    target.view_show = null;
    target.iv_delay = null;
    target.tv_delay = null;
    target.et_danmu_1 = null;
    target.danmuView = null;
    target.cb_danmu = null;
    target.fl_camera = null;
    target.video1 = null;

    // Detaching the listener stops a later tap from reaching a finished activity through the
    // captured target.
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
