/*
 * Wires ActClipImage's clip image, clip frame and operate button from a root view, and routes
 * button taps to onClickClip through a debouncing listener. unbind clears those fields and the
 * listener, and it may run only once per binding.
 */
package com.pelrimex.hizhua;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActClipImage_ViewBinding implements Unbinder {
  private ActClipImage target;

  private View btOperate;

  @UiThread
  public ActClipImage_ViewBinding(ActClipImage target) {
    // The one-argument form binds against the activity's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActClipImage_ViewBinding(final ActClipImage target, View source) {
    this.target = target;

    View view;
    target.iv_clip = Utils.findRequiredViewAsType(source, R.id.iv_clip, "field 'iv_clip'", ImageView.class);
    target.view_clip_frame = Utils.findRequiredView(source, R.id.view_clip_frame, "field 'view_clip_frame'");
    // btOperate is kept only so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.bt_operate, "method 'onClickClip'");
    btOperate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActClipImage target = this.target;
    // A second unbind throws rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_clip = null;
    target.view_clip_frame = null;

    btOperate.setOnClickListener(null);
    btOperate = null;
  }
}
