/*
 * Binds an ActShare to its layout by looking up three views by id and storing them in the
 * activity's fields. It also attaches a debounced click listener on the share view that forwards
 * to onClickShare. unbind reverses both steps and can run only once per binding.
 */
package com.pelrimex.hizhua.set;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;
import com.pelrimex.view.SpacingTextView;

public class ActShare_ViewBinding implements Unbinder {
  private ActShare target;

  private View viewShareWeibo;

  @UiThread
  public ActShare_ViewBinding(ActShare target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActShare_ViewBinding(final ActShare target, View source) {
    this.target = target;

    View view;
    target.iv_top = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'iv_top'", ImageView.class);
    target.tv_my_code = Utils.findRequiredViewAsType(source, R.id.tv_my_code, "field 'tv_my_code'", SpacingTextView.class);
    target.tv_share_tip = Utils.findRequiredViewAsType(source, R.id.tv_share_tip, "field 'tv_share_tip'", TextView.class);
    // The lookup description names the target method, and it is used in the error raised when the
    // view id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.view_share_weibo, "method 'onClickShare'");
    viewShareWeibo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickShare(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActShare target = this.target;
    // A second unbind call fails here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_top = null;
    target.tv_my_code = null;
    target.tv_share_tip = null;

    // The listener is removed so the share view no longer holds the anonymous listener, which
    // captures the activity.
    viewShareWeibo.setOnClickListener(null);
    viewShareWeibo = null;
  }
}
