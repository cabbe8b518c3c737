/*
 * Looks up the operate screen's views under a root view and stores each one in a field of a
 * MachineOperateActivity, then clears those fields again. The constructor casts each view by its
 * id through Butter Knife's Utils, which throws if an id is missing or the view has another type,
 * so the layout has to be set before binding. unbind() works at most once: it drops the target
 * reference first and then nulls every field it set, so the activity keeps no views after
 * teardown.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.media.IjkVideoViewLive;
import com.pelrimex.view.MarqueeView;
import com.pelrimex.view.circleseekbar.MachineOperateView;

import master.flame.danmaku.ui.widget.DanmakuView;

public class MachineOperateActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set back to null by unbind(), so null marks a binding that has
   * already been cleared.
   */
  private MachineOperateActivity target;

  @UiThread
  public MachineOperateActivity_ViewBinding(MachineOperateActivity target) {
    // Uses the window's decor view as the search root, so views added by setContentView are found;
    // called before the layout is set, the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MachineOperateActivity_ViewBinding(MachineOperateActivity target, View source) {
    // Stored first so unbind() can later reach the same activity whose fields are filled below.
    this.target = target;

    target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
    target.tv_marqueeView = Utils.findRequiredViewAsType(source, R.id.tv_marqueeView, "field 'tv_marqueeView'", TextView.class);
    target.tv_cp_machine = Utils.findRequiredViewAsType(source, R.id.tv_cp_machine, "field 'tv_cp_machine'", TextView.class);
    target.tv_view = Utils.findRequiredViewAsType(source, R.id.tv_view, "field 'tv_view'", TextView.class);
    target.tv_wait = Utils.findRequiredViewAsType(source, R.id.tv_wait, "field 'tv_wait'", TextView.class);
    target.tv_cp_total = Utils.findRequiredViewAsType(source, R.id.tv_cp_total, "field 'tv_cp_total'", TextView.class);
    target.tv_machine_name = Utils.findRequiredViewAsType(source, R.id.tv_machine_name, "field 'tv_machine_name'", TextView.class);
    target.bt_grab = Utils.findRequiredViewAsType(source, R.id.bt_grab, "field 'bt_grab'", Button.class);
    // view_operation, view_progress and view_play are looked up without a type, so their fields
    // receive a plain View with no cast check.
    target.view_operation = Utils.findRequiredView(source, R.id.view_operation, "field 'view_operation'");
    target.view_loading = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'view_loading'", FrameLayout.class);
    target.fl_video = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'fl_video'", FrameLayout.class);
    target.view_progress = Utils.findRequiredView(source, R.id.view_progress, "field 'view_progress'");
    target.iv_video_loading = Utils.findRequiredViewAsType(source, R.id.iv_video_loading, "field 'iv_video_loading'", ImageView.class);
    target.cb_camera = Utils.findRequiredViewAsType(source, R.id.cb_camera, "field 'cb_camera'", CheckBox.class);
    target.cb_music = Utils.findRequiredViewAsType(source, R.id.cb_music, "field 'cb_music'", CheckBox.class);
    target.iv_ready_go = Utils.findRequiredViewAsType(source, R.id.iv_ready_go, "field 'iv_ready_go'", ImageView.class);
    target.iv_operation_tip_top = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_top, "field 'iv_operation_tip_top'", ImageView.class);
    target.iv_operation_tip_bottom = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_bottom, "field 'iv_operation_tip_bottom'", ImageView.class);
    target.iv_operation_tip_left = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_left, "field 'iv_operation_tip_left'", ImageView.class);
    target.iv_operation_tip_right = Utils.findRequiredViewAsType(source, R.id.iv_operation_tip_right, "field 'iv_operation_tip_right'", ImageView.class);
    target.view_play = Utils.findRequiredView(source, R.id.view_play, "field 'view_play'");
    // operateView must be a MachineOperateView; if the layout puts another view type at this id,
    // the typed lookup fails instead of assigning it.
    target.operateView = Utils.findRequiredViewAsType(source, R.id.operateView, "field 'operateView'", MachineOperateView.class);
    target.view_bottom = Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'view_bottom'", LinearLayout.class);
    target.iv_delay = Utils.findRequiredViewAsType(source, R.id.iv_delay, "field 'iv_delay'", ImageView.class);
    target.tv_delay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tv_delay'", TextView.class);
    target.danmuView = Utils.findRequiredViewAsType(source, R.id.danmuView, "field 'danmuView'", DanmakuView.class);
    target.cb_danmu = Utils.findRequiredViewAsType(source, R.id.cb_danmu, "field 'cb_danmu'", CheckBox.class);
    // The ids SurfaceView1 and SurfaceView2 feed the fields video1 and video2. The quoted text
    // names the field, not the id, and is only used in the failure message.
    target.video1 = Utils.findRequiredViewAsType(source, R.id.SurfaceView1, "field 'video1'", IjkVideoViewLive.class);
    target.video2 = Utils.findRequiredViewAsType(source, R.id.SurfaceView2, "field 'video2'", IjkVideoViewLive.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineOperateActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be torn down once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    // The fields are nulled in the same order they were bound; activity code that touches them
    // after unbind() gets null rather than a stale view.
    target.marqueeView = null;
    target.tv_marqueeView = null;
    target.tv_cp_machine = null;
    target.tv_view = null;
    target.tv_wait = null;
    target.tv_cp_total = null;
    target.tv_machine_name = null;
    target.bt_grab = null;
    target.view_operation = null;
    target.view_loading = null;
    target.fl_video = null;
    target.view_progress = null;
    target.iv_video_loading = null;
    target.cb_camera = null;
    target.cb_music = null;
    target.iv_ready_go = null;
    target.iv_operation_tip_top = null;
    target.iv_operation_tip_bottom = null;
    target.iv_operation_tip_left = null;
    target.iv_operation_tip_right = null;
    target.view_play = null;
    target.operateView = null;
    target.view_bottom = null;
    target.iv_delay = null;
    target.tv_delay = null;
    target.danmuView = null;
    target.cb_danmu = null;
    target.video1 = null;
    target.video2 = null;
  }
}
