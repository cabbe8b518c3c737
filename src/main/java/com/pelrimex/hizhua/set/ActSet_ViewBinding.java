/*
 * Binds the ActSet screen's views and click handlers. Three fields, tv_update, tv_version and
 * rl_reset_pwd, are looked up in the layout. The rl_score, rl_logout, rl_faq and rl_guide rows are
 * wired to their @OnClick methods through debouncing listeners, and unbind undoes both once.
 */
package com.pelrimex.hizhua.set;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelrimex.hizhua.R;

public class ActSet_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a repeated unbind is detected.
     */
    private ActSet target;

    /**
     * Kept only so unbind can remove the listener from each of the four clickable rows.
     */
    private View view2131231089;
    private View view2131231078;
    private View view2131231075;
    private View view2131231076;

    @UiThread
    public ActSet_ViewBinding(ActSet target) {
        // Uses the window's decor view as the lookup root, so the content view must already be set
        // when this runs, as ActSet does before init.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActSet_ViewBinding(final ActSet target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at bind time when the id is absent or the view has another type, and
        // the message names the field.
        target.tv_update = Utils.findRequiredViewAsType(source, R.id.tv_update, "field 'tv_update'", TextView.class);
        target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
        target.rl_reset_pwd = Utils.findRequiredViewAsType(source, R.id.rl_reset_pwd, "field 'rl_reset_pwd'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.rl_score, "method 'onClickScore'");
        view2131231089 = view;
        // DebouncingOnClickListener drops a repeat click that comes before the main thread
        // re-enables clicks, so a quick double tap is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickScore();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_logout, "method 'onClickLogout'");
        view2131231078 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogout();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_faq, "method 'onClickFaq'");
        view2131231075 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFaq();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_guide, "method 'onClick'");
        view2131231076 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // rl_guide calls the no-argument onClick(), not the onClick(View) that ActSet uses
                // for its other rows.
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ActSet target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_update = null;
        target.tv_version = null;
        target.rl_reset_pwd = null;

        view2131231089.setOnClickListener(null);
        view2131231089 = null;
        view2131231078.setOnClickListener(null);
        view2131231078 = null;
        view2131231075.setOnClickListener(null);
        view2131231075 = null;
        view2131231076.setOnClickListener(null);
        view2131231076 = null;
    }
}
