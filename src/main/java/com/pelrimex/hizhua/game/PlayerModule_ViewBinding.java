/*
 * Looks up PlayerModule's play area and players in a root view and nulls all three on unbind,
 * after which the binding cannot be used again.
 */
package com.pelrimex.hizhua.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;
import com.pelrimex.media.IjkVideoViewLive;

/**
 * Fills PlayerModule's video area and players from the given root. SurfaceView2 is optional: the
 * watch screen has one stream only.
 */
public class PlayerModule_ViewBinding implements Unbinder {
  private PlayerModule target;

  @UiThread
  public PlayerModule_ViewBinding(PlayerModule target, View source) {
    this.target = target;

    // A missing required view makes Utils throw, with the quoted field description in its message.
    target.view_play = Utils.findRequiredViewAsType(source, R.id.view_play, "field 'view_play'", FrameLayout.class);
    target.video1 = Utils.findRequiredViewAsType(source, R.id.SurfaceView1, "field 'video1'", IjkVideoViewLive.class);
    // PlayerModule checks video2 for null to decide whether it has a second stream.
    target.video2 = Utils.findOptionalViewAsType(source, R.id.SurfaceView2, "field 'video2'", IjkVideoViewLive.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerModule target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_play = null;
    target.video1 = null;
    target.video2 = null;
  }
}
