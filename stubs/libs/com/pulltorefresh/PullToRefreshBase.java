// Stand-in for the pull-to-refresh library (com.pulltorefresh), not the real library: written from the app's calls.
package com.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical container: loading header, the refreshable view, loading footer. Dragging down at
 * the top (or up at the bottom) past the threshold and letting go starts a refresh and calls the
 * listener; setRefreshing() does the same from code. onRefreshComplete() hides the row again.
 * Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int rowHeight;
    private final int touchSlop;
    private boolean built;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;

    private float downY;
    private boolean dragging;
    private boolean pullingStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) layouts.add(headerLayout);
        if (includeEnd) layouts.add(footerLayout);
        return new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                for (LoadingLayout layout : layouts) {
                    layout.setLoadingDrawable(drawable);
                }
            }
        };
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a pull-down refresh from code and calls the listener. */
    public void setRefreshing() {
        if (!refreshing && mode.allowsStart()) {
            startRefresh(true);
        }
    }

    /**
     * The rows collapse at once and both labels reset, even when no refresh is running. The
     * library does nothing in that case, and otherwise scrolls the row back out of view with an
     * animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setRowHeight(headerLayout, 0);
        setRowHeight(footerLayout, 0);
        headerLayout.reset();
        footerLayout.reset();
    }

    /**
     * Here the row appears and the listener runs synchronously, both for a released pull and for
     * setRefreshing(). The library first scrolls the row into view and calls the listener only
     * when that scroll ends.
     */
    private void startRefresh(boolean fromStart) {
        refreshing = true;
        LoadingLayout row = fromStart ? headerLayout : footerLayout;
        setRowHeight(row, rowHeight);
        row.refreshing();
        if (listener != null) {
            if (fromStart) listener.onPullDownToRefresh(this);
            else listener.onPullUpToRefresh(this);
        }
    }

    private void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            row.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs, this stub lets every touch through to the content. The library, by
        // default, swallows move events during a refresh, so the content cannot scroll.
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY() - downY);
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(event.getY() - downY);
                }
                if (dragging) {
                    int pulled = pulledDistance(event);
                    LoadingLayout row = pullingStart ? headerLayout : footerLayout;
                    setRowHeight(row, Math.min(pulled, rowHeight * 2));
                    row.pulling(pulled >= rowHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (pulledDistance(event) >= rowHeight) {
                        startRefresh(pullingStart);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void checkDragStart(float dy) {
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            dragging = true;
            pullingStart = true;
        } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            dragging = true;
            pullingStart = false;
        }
    }

    private int pulledDistance(MotionEvent event) {
        float dy = event.getY() - downY;
        return (int) (Math.max(0, pullingStart ? dy : -dy) / FRICTION);
    }

    /** Scrolls the content, not the container. */
    @Override
    public void scrollTo(int x, int y) {
        refreshableView.scrollTo(x, y);
    }
}
