/*
 * Binds ActAboutUs's version text view from a view tree and clears it on unbind; the target is
 * nulled on the first unbind, so a second one throws.
 */
package com.pelrimex.hizhua.set;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActAboutUs_ViewBinding implements Unbinder {
  private ActAboutUs target;

  @UiThread
  public ActAboutUs_ViewBinding(ActAboutUs target) {
    // Uses the activity's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActAboutUs_ViewBinding(ActAboutUs target, View source) {
    this.target = target;

    // Throws, naming field tv_version, if the layout lacks that id or the view is not a TextView.
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActAboutUs target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_version = null;
  }
}
