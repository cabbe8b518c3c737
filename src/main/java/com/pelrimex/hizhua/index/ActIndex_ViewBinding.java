/*
 * ButterKnife view binding for ActIndex. The constructor looks up each required view by id under a
 * root view and assigns it to ActIndex's fields; the scroll container is bound as a
 * PullToRefreshScrollView named pScrollView. unbind nulls those fields and works only once.
 */
package com.pelrimex.hizhua.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pulltorefresh.PullToRefreshScrollView;
import com.xy.lib.view.MarqueeView;
import com.pelrimex.hizhua.R;
import com.pelrimex.view.banner.AdPlayBanner;

public class ActIndex_ViewBinding implements Unbinder {
    private ActIndex target;

    @UiThread
    public ActIndex_ViewBinding(ActIndex target) {
        // With no root given, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }
    @UiThread
    public ActIndex_ViewBinding(ActIndex target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has another type, naming the
        // quoted field in the error.
        target.marqueeView = Utils.findRequiredViewAsType(source, R.id.marqueeView, "field 'marqueeView'", MarqueeView.class);
        target.tv_marqueeView = Utils.findRequiredViewAsType(source, R.id.tv_marqueeView, "field 'tv_marqueeView'", TextView.class);
        target.tv_hot_machine = Utils.findRequiredViewAsType(source, R.id.tv_hot_machine, "field 'tv_hot_machine'", TextView.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", AdPlayBanner.class);
        // The layout must have a pScrollView of type PullToRefreshScrollView.
        target.pScrollView = Utils.findRequiredViewAsType(source, R.id.pScrollView, "field 'pScrollView'", PullToRefreshScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActIndex target = this.target;
        // target is cleared on the first unbind, so calling it again throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.marqueeView = null;
        target.tv_marqueeView = null;
        target.tv_hot_machine = null;
        target.mGridView = null;
        target.banner = null;
        target.pScrollView = null;
    }
}
