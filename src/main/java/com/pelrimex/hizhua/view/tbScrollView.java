/*
 * On each vertical scroll change, checks whether the scroll offset sits at the top or whether the
 * first child's bottom edge is in view, and calls the listener. Nothing is reported when no
 * listener is set or the vertical offset did not move.
 */
package com.pelrimex.hizhua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener each time a scroll reaches the top or the bottom.
 */
public class tbScrollView extends ScrollView {

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }

    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public tbScrollView(Context context) {
        super(context);
    }

    public tbScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public tbScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept: a new call replaces it and null turns callbacks off.
     */
    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        mSmartScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // An unchanged t means a horizontal-only move, so no edge is reported again.
        if (mSmartScrollChangedListener == null || t == oldt) {
            return;
        }
        View child = getChildAt(0);
        // t 0 is tested first, so one change never reports both edges.
        if (t == 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (child != null && t + getHeight() >= child.getHeight()) {
            mSmartScrollChangedListener.onScrolledToBottom();
        }
    }
}
