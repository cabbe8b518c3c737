/*
 * Connects a four-entry menu layout to a MenuHelper. Each of the iv_home, iv_game, iv_find and
 * iv_user icons forwards its clicks to onClickMenu. The same icons and their tv_ labels are also
 * collected into the helper's mListIv and mListTv lists. The constructor must run on the UI thread
 * after the layout holding those ids exists, and unbind reverses the work once by dropping the
 * lists and removing the click listeners.
 */
package com.pelrimex.hizhua.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class MenuHelper_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; a null here marks the binding as already cleared.
     */
    private MenuHelper target;

    /**
     * The four icon views are kept so unbind can detach the listeners set on them.
     */
    private View view2131230912;
    private View view2131230907;
    private View view2131230906;
    private View view2131230941;

    @UiThread
    public MenuHelper_ViewBinding(final MenuHelper target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_home, "method 'onClickMenu'");
        view2131230912 = view;
        // Every icon passes the clicked view itself, so onClickMenu tells the four apart by that
        // view rather than through separate methods.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_game, "method 'onClickMenu'");
        view2131230907 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_find, "method 'onClickMenu'");
        view2131230906 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_user, "method 'onClickMenu'");
        view2131230941 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMenu(p0);
            }
        });

        // Both lists keep the same order (home, game, find, user), so index i in mListIv and index
        // i in mListTv belong to the same menu entry.
        target.mListIv = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'mListIv'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_game, "field 'mListIv'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_find, "field 'mListIv'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.iv_user, "field 'mListIv'", ImageView.class));
        target.mListTv = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'mListTv'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_game, "field 'mListTv'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_find, "field 'mListTv'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.tv_user, "field 'mListTv'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        MenuHelper target = this.target;
        // A second unbind fails here instead of calling setOnClickListener on fields already set
        // to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListIv = null;
        target.mListTv = null;

        view2131230912.setOnClickListener(null);
        view2131230912 = null;
        view2131230907.setOnClickListener(null);
        view2131230907 = null;
        view2131230906.setOnClickListener(null);
        view2131230906 = null;
        view2131230941.setOnClickListener(null);
        view2131230941 = null;
    }
}
