/*
 * Connects a ranking row's views to AdapterFindRank.ViewHolder. The constructor looks up the head
 * image, rank icon, name and record views in the row by id and stores them in the holder's fields,
 * and unbind later clears them. unbind works only once per instance.
 */
package com.pelrimex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;
import com.pelrimex.view.HeaderImageView;

public class AdapterFindRank$ViewHolder_ViewBinding implements Unbinder {
  private AdapterFindRank.ViewHolder target;

  @UiThread
  public AdapterFindRank$ViewHolder_ViewBinding(AdapterFindRank.ViewHolder target, View source) {
    this.target = target;

    target.iv_headimg = Utils.findRequiredViewAsType(source, R.id.iv_headimg, "field 'iv_headimg'", HeaderImageView.class);
    target.iv_pz = Utils.findRequiredViewAsType(source, R.id.iv_pz, "field 'iv_pz'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_record = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tv_record'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterFindRank.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_headimg = null;
    target.iv_pz = null;
    target.tv_name = null;
    target.tv_record = null;
  }
}
