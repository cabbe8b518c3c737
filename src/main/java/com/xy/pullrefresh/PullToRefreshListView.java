/*
 * Supplies a ListView to PullToRefreshBase, plus static helpers shared with the grid variant. One
 * installs a scroll listener that reports scroll stops to the owner. The other two tell whether
 * the first item sits at the top and whether the last item is fully shown.
 */
package com.xy.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        reportScrollEnd(this, listView);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(getRefreshableView());
    }

    /**
     * Tells the owner when scrolling of its list or grid stops or flings.
     */
    static void reportScrollEnd(final PullToRefreshBase<?> owner, AbsListView view) {
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on each stop or fling. onScrolledToEnd itself checks that the last item is
                // shown, so stops mid-list do nothing.
                if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
                    owner.onScrolledToEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    static boolean isFirstItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // An empty or adapterless view counts as at the top, so pull-down refresh still works
            // on an empty list.
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        // A first child not yet laid out counts as being at the top.
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    static boolean isLastItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return false;
        }
        int last = adapter.getCount() - 1;
        // With 20 items the last index is 19, so a last visible position of 18 means the end is
        // not reached.
        if (view.getLastVisiblePosition() < last) {
            return false;
        }
        View lastChild = view.getChildAt(view.getChildCount() - 1);
        // The last child's bottom must sit inside the bottom padding, so a half-shown row does not
        // start loading.
        return lastChild == null || lastChild.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
