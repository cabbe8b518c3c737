/*
 * Fills ActFind's view fields from a root view and hooks five clickable views to ActFind's
 * onClickMore and onClickRank. The three ranking labels are looked up twice, once for their click
 * handler and once to build listTvRank. unbind undoes all of this exactly once: it clears the
 * fields and detaches the listeners it kept.
 */
package com.pelrimex.hizhua.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.pelrimex.hizhua.R;

public class ActFind_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses the null to refuse a second call.
   */
  private ActFind target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View viewMoreVideo;
  private View viewMoreRank;
  private View tvRankWeek;
  private View tvRankMonth;
  private View tvRankTotal;

  @UiThread
  public ActFind_ViewBinding(ActFind target) {
    // Searches the window's decor view, so the layout must already be set, as ActFind does with
    // setContentView before bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActFind_ViewBinding(final ActFind target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or of the wrong type. The text names the
    // field or method for that error.
    target.tv_video_tip = Utils.findRequiredViewAsType(source, R.id.tv_video_tip, "field 'tv_video_tip'", TextView.class);
    target.view_video = Utils.findRequiredView(source, R.id.view_video, "field 'view_video'");
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.tv_activity = Utils.findRequiredViewAsType(source, R.id.tv_activity, "field 'tv_activity'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tbsWebView, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.view_more_video, "method 'onClickMore'");
    viewMoreVideo = view;
    // Rapid repeat taps are debounced before onClickMore runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_more_rank, "method 'onClickMore'");
    viewMoreRank = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rank_week, "method 'onClickRank'");
    tvRankWeek = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRank(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rank_month, "method 'onClickRank'");
    tvRankMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRank(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rank_total, "method 'onClickRank'");
    tvRankTotal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRank(p0);
      }
    });
    // The order (week, month, total) gives the indexes 0, 1 and 2 that requestRank colours and
    // requests.
    target.listTvRank = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_rank_week, "field 'listTvRank'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_rank_month, "field 'listTvRank'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_rank_total, "field 'listTvRank'", TextView.class));
    // The slot order matches listIvVideo index for index, which handleVideo relies on when it
    // pairs a slot with its thumbnail.
    target.listViewVideo = Utils.listOf(
        Utils.findRequiredView(source, R.id.view_video_1, "field 'listViewVideo'"), 
        Utils.findRequiredView(source, R.id.view_video_2, "field 'listViewVideo'"), 
        Utils.findRequiredView(source, R.id.view_video_3, "field 'listViewVideo'"), 
        Utils.findRequiredView(source, R.id.view_video_4, "field 'listViewVideo'"));
    target.listIvVideo = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.iv_video_1, "field 'listIvVideo'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_video_2, "field 'listIvVideo'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_video_3, "field 'listIvVideo'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_video_4, "field 'listIvVideo'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ActFind target = this.target;
    // The state check runs before anything else, so a second unbind fails without touching any
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_video_tip = null;
    target.view_video = null;
    target.gridView = null;
    target.tv_activity = null;
    target.mWebView = null;
    target.listTvRank = null;
    target.listViewVideo = null;
    target.listIvVideo = null;

    viewMoreVideo.setOnClickListener(null);
    viewMoreVideo = null;
    viewMoreRank.setOnClickListener(null);
    viewMoreRank = null;
    tvRankWeek.setOnClickListener(null);
    tvRankWeek = null;
    tvRankMonth.setOnClickListener(null);
    tvRankMonth = null;
    tvRankTotal.setOnClickListener(null);
    tvRankTotal = null;
  }
}
