/*
 * Lays out menu items in one row: centred on top of each other when collapsed, spread over equal
 * slots of the width when expanded. Two flags split the state. expanded flips at once in
 * switchState, while layoutExpanded decides where onLayout places items and catches up only when
 * the flight ends, so the animations run from the old layout positions. fillAfter holds each item
 * at its end point until onAllAnimationsEnd clears the animations, lays the items out for real and
 * tells the listener.
 */
package com.pelrimex.view.arcmenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

/**
 * Menu items in a row. Collapsed, every item sits in the middle (behind the menu's control);
 * expanded, they are spread evenly across the width. switchState moves them there or back with a
 * spinning flight and tells the listener when the last one has landed; setExpanded jumps at once.
 */
public class RayLayout extends ViewGroup {

    public interface OnMenuRayLayoutListener {
        void onAllAnimationsEnd();
    }

    /** Older name of OnMenuRayLayoutListener. */
    public interface OnAllAnimationsEndListener extends OnMenuRayLayoutListener {
    }

    /**
     * Each item's flight time in ms; items start STAGGER ms apart, so with 5 items the last starts
     * at 120 ms and lands at 420 ms.
     */
    private static final long DURATION = 300;
    private static final long STAGGER = 30;

    /** The state asked for. */
    private boolean expanded = false;
    /** The state the items are laid out in; it follows expanded once the flight ends. */
    private boolean layoutExpanded = false;
    private boolean touchEnabled = true;
    private int childSize = 0;
    private OnMenuRayLayoutListener listener;

    public RayLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    public RayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public void setonMenuRayLayoutListener(OnMenuRayLayoutListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Items stop taking touches while false. */
    public void setInteractive(boolean interactive) {
        touchEnabled = interactive;
    }

    /** Same as setInteractive. */
    public void setMenuEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Changes the state at once, without the flight. */
    public void setExpanded(boolean value) {
        // Nothing happens, not even the listener call, if the state is already the one asked for.
        if (expanded == value) {
            return;
        }
        // Drops any flight under way so its fillAfter end position does not sit on top of the new
        // layout.
        clearChildAnimations();
        expanded = value;
        layoutExpanded = value;
        if (value) {
            showChildren();
        }
        requestLayout();
        notifyEnd();
    }

    public void switchState(boolean showAnimation) {
        expanded = !expanded;
        if (expanded) {
            showChildren();
        }
        int count = getChildCount();
        // Without animation the items jump, and the listener is told only when there are no items
        // at all.
        if (!showAnimation || count == 0) {
            layoutExpanded = expanded;
            requestLayout();
            if (count == 0) {
                notifyEnd();
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Targets are measured from where the items are laid out now, which is still the old
            // state because layoutExpanded has not changed yet.
            Rect target = expanded ? expandedFrame(i, count, child) : centerFrame(child);
            // Expanding sends the leftmost item first and collapsing the rightmost first, so item
            // count-1 moves last when expanding and item 0 moves last when collapsing.
            int order = expanded ? i : count - 1 - i;
            // The offsets are target minus current position, so each item ends where the next
            // layout pass will put it.
            Animation animation = new RotateTranslateAnimation(0, target.left - child.getLeft(),
                    0, target.top - child.getTop(), 0, 720);
            animation.setDuration(DURATION);
            animation.setStartOffset(order * STAGGER);
            animation.setInterpolator(expanded ? new OvershootInterpolator(1.5f) : new AccelerateInterpolator());
            // Keeps each item drawn at its target after it lands, until the relayout in
            // onAllAnimationsEnd.
            animation.setFillAfter(true);
            // All flights last the same time, so the one with the largest start offset ends last
            // and is the only one to carry the end listener.
            if (order == count - 1) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posted rather than run here, so clearing the animations and relaying out
                        // happen after the animation's own end callback has returned.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onAllAnimationsEnd();
                            }
                        }, 0);
                    }
                });
            }
            child.startAnimation(animation);
        }
        invalidate();
    }

    private void onAllAnimationsEnd() {
        // Clearing first removes the fillAfter offset, which would otherwise be added to the new
        // layout position.
        clearChildAnimations();
        layoutExpanded = expanded;
        requestLayout();
        notifyEnd();
    }

    private void notifyEnd() {
        if (listener != null) {
            listener.onAllAnimationsEnd();
        }
    }

    private void showChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    private void clearChildAnimations() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    private Rect centerFrame(View child) {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** Item i of count, centred in its equal share of the width. */
    private Rect expandedFrame(int i, int count, View child) {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: an inner width of 300 with 3 items gives slots of 100, so a 40px item 1 sits at
        // left 100 + 30 = 130.
        float slot = (float) inner / count;
        int left = (int) (getPaddingLeft() + slot * i + (slot - w) / 2);
        int top = (getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children pick their own size, and the largest width or height among them becomes
        // childSize.
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        childSize = 0;
        // gone items are measured too, so they have a place to fly from
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childSpec, childSpec);
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int height = resolveSize(childSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the row asks for a square of childSize per item, e.g. 4 items of
            // 48 give 192 plus padding.
            width = childSize * getChildCount() + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Uses layoutExpanded, not expanded, so a relayout during a flight keeps items at the
            // flight's start position.
            Rect frame = layoutExpanded ? expandedFrame(i, count, child) : centerFrame(child);
            child.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, every touch is taken here so items never see it, and onTouchEvent then
        // declines it, passing it back to the parent.
        return !touchEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled && super.onTouchEvent(event);
    }
}
