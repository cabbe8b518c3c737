/*
 * Plugs a GridView into PullToRefreshBase and reuses PullToRefreshListView's static helpers, which
 * accept any AbsListView, so grids share the list's scroll-stop reporting and edge checks.
 */
package com.xy.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context);
        // Runs inside the base constructor. The scroll listener only keeps this and calls back on
        // later scroll stops.
        PullToRefreshListView.reportScrollEnd(this, gridView);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return PullToRefreshListView.isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return PullToRefreshListView.isLastItemVisible(getRefreshableView());
    }
}
