/*
 * Connects the ActMachineWatch screen to its layout in the same way as the operate screen.
 * Required views are found by id and written into the activity, clicks are forwarded through
 * debounced listeners, and unbind clears both. Two views, view_operate and tv_cp_game, are both a
 * field and a click target, so each is fetched once as a plain View, cast into the field, and
 * given a listener. A missing id or wrong view type makes construction throw, and a second unbind
 * throws as well.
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

public class ActMachineWatch_ViewBinding implements Unbinder {
  private ActMachineWatch target;

  /**
   * Views that carry listeners, held so unbind can detach them and release the activity that each
   * listener captures.
   */
  private View viewOperate;

  private View tvCpGame;

  private View etDanmu;

  private View ivClose;

  private View ivGameClose;

  private View tvHelp;

  @UiThread
  public ActMachineWatch_ViewBinding(ActMachineWatch target) {
    // Searches from the window's decor view, which requires the activity's content view to be set
    // already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActMachineWatch_ViewBinding(final ActMachineWatch target, View source) {
    this.target = target;

    View view;
    target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
    target.tv_marqueeView = Utils.findRequiredViewAsType(source, R.id.tv_marqueeView, "field 'tv_marqueeView'", TextView.class);
    target.tv_cp_machine = Utils.findRequiredViewAsType(source, R.id.tv_cp_machine, "field 'tv_cp_machine'", TextView.class);
    target.tv_view_wait = Utils.findRequiredViewAsType(source, R.id.tv_view_wait, "field 'tv_view_wait'", TextView.class);
    target.tv_cp_total = Utils.findRequiredViewAsType(source, R.id.tv_cp_total, "field 'tv_cp_total'", TextView.class);
    target.tv_machine_name = Utils.findRequiredViewAsType(source, R.id.tv_machine_name, "field 'tv_machine_name'", TextView.class);
    target.iv_maintain = Utils.findRequiredViewAsType(source, R.id.iv_maintain, "field 'iv_maintain'", ImageView.class);
    target.cb_music = Utils.findRequiredViewAsType(source, R.id.cb_music, "field 'cb_music'", CheckBox.class);
    target.iv_prize = Utils.findRequiredViewAsType(source, R.id.iv_prize, "field 'iv_prize'", ImageView.class);
    target.tv_prize_name = Utils.findRequiredViewAsType(source, R.id.tv_prize_name, "field 'tv_prize_name'", TextView.class);
    target.view_play = Utils.findRequiredView(source, R.id.view_play, "field 'view_play'");
    target.view_show = Utils.findRequiredView(source, R.id.view_show, "field 'view_show'");
    target.danmuView = Utils.findRequiredViewAsType(source, R.id.danmuView, "field 'danmuView'", DanmakuView.class);
    target.cb_danmu = Utils.findRequiredViewAsType(source, R.id.cb_danmu, "field 'cb_danmu'", CheckBox.class);
    // The description names both the field and the method, so a lookup failure reports both uses.
    // castView then checks that the view is a LinearLayout before storing it.
    view = Utils.findRequiredView(source, R.id.view_operate, "field 'view_operate' and method 'onClickOperate'");
    target.view_operate = Utils.castView(view, R.id.view_operate, "field 'view_operate'", LinearLayout.class);
    viewOperate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickOperate(v);
      }
    });
    // Same fetch-then-cast pattern, so the stored TextView and the view whose clicks reach
    // onClickRecharge are one object.
    view = Utils.findRequiredView(source, R.id.tv_cp_game, "field 'tv_cp_game' and method 'onClickRecharge'");
    target.tv_cp_game = Utils.castView(view, R.id.tv_cp_game, "field 'tv_cp_game'", TextView.class);
    tvCpGame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRecharge();
      }
    });
    target.tv_operate = Utils.findRequiredViewAsType(source, R.id.tv_operate, "field 'tv_operate'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    // et_danmu gets only a click listener and no activity field; onClickSendDanmu receives the
    // clicked view itself.
    view = Utils.findRequiredView(source, R.id.et_danmu, "method 'onClickSendDanmu'");
    etDanmu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSendDanmu(v);
      }
    });
    // iv_close and iv_game_close both go to onClickClose with the clicked view as the argument.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClickClose'");
    ivClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_game_close, "method 'onClickClose'");
    ivGameClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClickHelp'");
    tvHelp = view;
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
    // Clearing the field before the views makes a repeat call throw instead of nulling everything
    // twice.
    ActMachineWatch target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.marqueeView = null;
    target.tv_marqueeView = null;
    target.tv_cp_machine = null;
    target.tv_view_wait = null;
    target.tv_cp_total = null;
    target.tv_machine_name = null;
    target.iv_maintain = null;
    target.cb_music = null;
    target.iv_prize = null;
    target.tv_prize_name = null;
    target.view_play = null;
    target.view_show = null;
    target.danmuView = null;
    target.cb_danmu = null;
    target.view_operate = null;
    target.tv_cp_game = null;
    target.tv_operate = null;
    target.tv_description = null;

    // Each listener view is detached before its field is nulled, since after that the binding has
    // no handle left to it.
    viewOperate.setOnClickListener(null);
    viewOperate = null;
    tvCpGame.setOnClickListener(null);
    tvCpGame = null;
    etDanmu.setOnClickListener(null);
    etDanmu = null;
    ivClose.setOnClickListener(null);
    ivClose = null;
    ivGameClose.setOnClickListener(null);
    ivGameClose = null;
    tvHelp.setOnClickListener(null);
    tvHelp = null;
  }
}
