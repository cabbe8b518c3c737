/*
 * Maps each ILoadingLayout state to a fixed label, taking the header or footer wording from the
 * flag given at construction. PullToRefreshBase reads getContentSize to choose row heights and
 * reports drag progress through onPull.
 */
package com.xy.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.pullrefresh.ILoadingLayout;

/**
 * Header or footer row of a PullToRefreshBase: one line of text for the current state.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final TextView label;
    private final boolean header;
    private final int contentSize;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        setGravity(Gravity.CENTER);
        // 50 dp in pixels, truncated, so a density of 2.75 gives 137.
        contentSize = (int) (50 * context.getResources().getDisplayMetrics().density);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the first label through the default branch, as RESET has no case of its own.
        setState(State.RESET);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public int getContentSize() {
        return contentSize;
    }

    @Override
    public void onPull(float scaleOfLayout) {
        // A running refresh or a no-more-data footer keeps its label while the finger still moves.
        if (state == State.REFRESHING || state == State.NO_MORE_DATA) {
            return;
        }
        // The scale is pull distance over content size, so a value of 1 or more means the user
        // pulled at least one full row.
        setState(scaleOfLayout >= 1f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    @Override
    public void setState(State state) {
        this.state = state;
        switch (state) {
            case PULL_TO_REFRESH:
                label.setText(header ? "下拉可以刷新" : "上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                label.setText("松开立即刷新");
                break;
            case REFRESHING:
            case LOADING:
                label.setText("正在加载...");
                break;
            case NO_MORE_DATA:
                label.setText("没有更多数据了");
                break;
            // Covers NONE and RESET, showing the same idle hint as PULL_TO_REFRESH.
            default:
                label.setText(header ? "下拉可以刷新" : "上拉加载更多");
                break;
        }
    }

    public CharSequence getLabel() {
        return label.getText();
    }
}
