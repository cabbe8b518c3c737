/*
 * Keeps two flows apart with the pullRefreshing and pullLoading flags. Touches drive the header
 * through onInterceptTouchEvent and onTouchEvent into startRefreshing, while subclasses call
 * onScrolledToEnd to drive the footer. While either flag is set, touch handling is skipped and no
 * new load starts, until the matching *RefreshComplete call clears the flag. Row heights change
 * only through setRowHeight, and the footer's label and height are set only in updateFooter, from
 * scrollLoadEnabled, pullLoading and hasMoreData.
 */
package com.xy.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrimex.pullrefresh.ILoadingLayout.State;

/**
 * Pull-to-refresh container: a header row, the refreshable view and a footer row, stacked.
 * Dragging down when the view is at its top, past the header's size, and letting go refreshes
 * (onPullDownToRefresh). With scroll loading on, scrolling to the bottom while more data is
 * expected loads the next page (onPullUpToRefresh). The *RefreshComplete calls end each one.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 200 px drag pulls the header 100 px.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    private OnRefreshListener<T> refreshListener;
    /**
     * Off by default, which keeps the footer at the zero height it is added with.
     */
    private boolean scrollLoadEnabled = false;
    /**
     * Stays true until a caller reports the last page, and is read only while scroll loading is
     * on.
     */
    private boolean hasMoreData = true;
    private boolean pullRefreshing = false;
    private boolean pullLoading = false;

    private float downY;
    /**
     * Set once a downward move past touchSlop happens with the view at its top. It is cleared on
     * each new down, and on up or cancel.
     */
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // Called from this constructor before any subclass field initializer or constructor body
        // runs, so implementations must not rely on their own instance fields.
        refreshableView = createRefreshableView(context, attrs);
        // Header and footer start at zero height, and the refreshable view takes all remaining
        // space through its weight of 1.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The view is scrolled to its top. */
    protected abstract boolean isReadyForPullDown();

    /** The last item is fully shown. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
        updateFooter();
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        updateFooter();
    }

    public void onPullDownRefreshComplete() {
        // Also collapses the header after a pull too short to refresh, and after a cancelled drag.
        pullRefreshing = false;
        headerLayout.setState(State.RESET);
        setRowHeight(headerLayout, 0);
    }

    public void onPullUpRefreshComplete() {
        pullLoading = false;
        updateFooter();
    }

    public boolean isPullRefreshing() {
        return pullRefreshing;
    }

    public boolean isPullLoading() {
        return pullLoading;
    }

    /** Called by subclasses when their view has been scrolled to its end. */
    protected void onScrolledToEnd() {
        // Each guard blocks one case: scroll loading off, last page reached, a load or refresh
        // already running, or the last item not fully shown.
        if (scrollLoadEnabled && hasMoreData && !pullLoading && !pullRefreshing && isReadyForPullUp()) {
            // Set before the listener runs, so another scroll stop during the load does not start
            // a second one.
            pullLoading = true;
            updateFooter();
            if (refreshListener != null) {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void startRefreshing() {
        pullRefreshing = true;
        headerLayout.setState(State.REFRESHING);
        // Holds the header open at exactly one content size while refreshing, however far the pull
        // went.
        setRowHeight(headerLayout, headerLayout.getContentSize());
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    private void updateFooter() {
        if (!scrollLoadEnabled) {
            setRowHeight(footerLayout, 0);
            return;
        }
        // Loading takes precedence over no-more-data, and only the idle state with more data hides
        // the footer.
        if (pullLoading) {
            footerLayout.setState(State.REFRESHING);
            setRowHeight(footerLayout, footerLayout.getContentSize());
        } else if (!hasMoreData) {
            footerLayout.setState(State.NO_MORE_DATA);
            setRowHeight(footerLayout, footerLayout.getContentSize());
        } else {
            footerLayout.setState(State.RESET);
            setRowHeight(footerLayout, 0);
        }
    }

    private void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // Layout params are null before the row is added. Skipping an unchanged height avoids a
        // needless layout request.
        if (lp != null && lp.height != height) {
            lp.height = height;
            row.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the child while a refresh or load runs.
        if (pullRefreshing || pullLoading) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the system touch slop, with the view at its top, is
                // taken over. Upward or small moves stay with the child.
                if (event.getY() - downY > touchSlop && isReadyForPullDown()) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullRefreshing || pullLoading) {
            return false;
        }
        // Computed before the switch from the stored downY; for ACTION_DOWN the value goes unused.
        int pulled = (int) (Math.max(0, event.getY() - downY) / FRICTION);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                // Claims the down only when at the top, so that later moves come here when no
                // child took the event.
                return isReadyForPullDown();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && isReadyForPullDown()) {
                    dragging = true;
                }
                if (dragging) {
                    // With a content size of 137 px, a 300 px drag pulls 150. The header grows to
                    // 150 (the cap is 274), and onPull gets about 1.09, so the label asks the user
                    // to release.
                    setRowHeight(headerLayout, Math.min(pulled, headerLayout.getContentSize() * 2));
                    headerLayout.onPull((float) pulled / headerLayout.getContentSize());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // At 150 px pulled the refresh starts, while a 100 px pull falls short and the
                    // header collapses.
                    if (pulled >= headerLayout.getContentSize()) {
                        startRefreshing();
                    } else {
                        onPullDownRefreshComplete();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled drag never refreshes.
                    onPullDownRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }
}
