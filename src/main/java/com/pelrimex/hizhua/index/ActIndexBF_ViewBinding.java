/*
 * ButterKnife view binding for ActIndexBF. The constructor looks up each required view by id under
 * a root view and assigns it to the activity's matching field, including the custom tbScrollView.
 * unbind nulls those fields and can run once.
 */
package com.pelrimex.hizhua.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.lib.view.MarqueeView;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.view.tbScrollView;
import com.pelrimex.view.banner.AdPlayBanner;

public class ActIndexBF_ViewBinding implements Unbinder {
    private ActIndexBF target;

    @UiThread
    public ActIndexBF_ViewBinding(ActIndexBF target) {
        // With no root given, the window's decor view is searched, so this only works after the
        // activity's content view is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActIndexBF_ViewBinding(ActIndexBF target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // quoted field name goes into that error message.
        target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
        target.tv_marqueeView = Utils.findRequiredViewAsType(source, R.id.tv_marqueeView, "field 'tv_marqueeView'", TextView.class);
        target.tv_hot_machine = Utils.findRequiredViewAsType(source, R.id.tv_hot_machine, "field 'tv_hot_machine'", TextView.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", AdPlayBanner.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", tbScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActIndexBF target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each bound field is nulled so the activity stops holding references to its views.
        target.marqueeView = null;
        target.tv_marqueeView = null;
        target.tv_hot_machine = null;
        target.mGridView = null;
        target.banner = null;
        target.scrollView = null;
    }
}
