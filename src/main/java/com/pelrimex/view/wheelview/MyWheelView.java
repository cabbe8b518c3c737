/*
 * Draws a vertical picker without any child views. The rows around the current item are built from
 * the adapter into an offscreen LinearLayout, which is measured to find one row's height and then
 * painted, shifted so the current row sits between two lines at the centre. A drag adds pixels to
 * scrollingOffset, and doScroll turns each row height of it into a step of currentItem and marks
 * the rows for rebuild; releasing the finger snaps the offset back to 0. setCurrentItem,
 * setViewAdapter and adapter notifications each end in invalidateWheel, which marks the rows dirty
 * and asks for a new layout and draw.
 */
package com.pelrimex.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows visibleItems rows of its adapter with the current item in the
 * middle between two lines. Dragging moves the current item one row per row height and stops at
 * the ends; a tap on a row selects it. Listeners hear each change of the current item, the start
 * and end of a drag, and taps.
 */
public class MyWheelView extends View {

    /**
     * With five rows, half is 2, so two items show above the current one and two below it.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private MyWheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;

    private LinearLayout itemsLayout;
    /**
     * Set whenever the rows or currentItem change, and onDraw rebuilds the layout while it is
     * true.
     */
    private boolean itemsDirty = true;
    /**
     * Pixel height of one row, taken from the last build that measured a non-zero height. It stays
     * 0 until then, which turns off touch handling and skips drawing the rows.
     */
    private int itemHeight = 0;
    /**
     * Pixels by which the rows are shifted from rest, where a positive value moves them down. It
     * is reset to 0 when a drag ends and whenever the item is set.
     */
    private int scrollingOffset = 0;

    /**
     * Distance in pixels that a finger must travel before a press counts as a drag rather than a
     * tap.
     */
    private final int touchSlop;
    private float downY;
    /**
     * Y of the previous move event; each scroll step is the difference from it.
     */
    private float lastY;
    private boolean moved;

    private final Paint linePaint = new Paint();
    private final List<MyOnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<MyOnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<MyOnWheelClickedListener> clickingListeners = new ArrayList<>();

    /**
     * Registered only with the current adapter, so any change or invalidation from it triggers a
     * full rebuild.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public MyWheelView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(LINE_COLOR);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(LINE_COLOR);
    }

    public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(LINE_COLOR);
    }

    public void setViewAdapter(MyWheelViewAdapter adapter) {
        // Detach from the old adapter first so that its notifications no longer reach this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        int count = getItemsCount();
        // Clamps a selection that lies past the end of the new data, and with no items it falls to
        // 0. No change listener is told about this.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollingOffset = 0;
        invalidateWheel();
    }

    public MyWheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no adapter or no items there is nothing to select, so currentItem stays as it is.
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped: with 10 items, 15 becomes 9 and -3 becomes 0.
        // Listeners hear of it only if the index actually changes.
        index = Math.max(0, Math.min(index, count - 1));
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidateWheel();
    }

    public void addChangingListener(MyOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(MyOnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(MyOnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(MyOnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(MyOnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(MyOnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy so that a listener may add or remove listeners during its callback.
        for (MyOnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void invalidateWheel() {
        itemsDirty = true;
        // requestLayout is needed because a new adapter or a new visibleItems can change the
        // measured height, and invalidate redraws the wheel.
        requestLayout();
        invalidate();
    }

    /** Rows from current - half - 1 to current + half + 1; the extra ones show while dragging. */
    private void buildItems(int width) {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemsLayout.removeAllViews();
        int half = visibleItems / 2;
        int count = getItemsCount();
        // With visibleItems 5 and currentItem 0 the loop runs over -3..3, which is seven rows, and
        // -3..-1 become empty rows.
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            View item = null;
            if (viewAdapter != null) {
                item = i >= 0 && i < count ? viewAdapter.getItem(i, null, itemsLayout)
                        : viewAdapter.getEmptyItem(null, itemsLayout);
            }
            // A null from the adapter, or having no adapter, becomes a bare View so that row
            // positions stay in line with the indexes.
            if (item == null) {
                item = new View(getContext());
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // A width of 0 means the width is not known yet, and the rows are then measured at their
        // natural width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The height is left unspecified so that each row takes its own wrap_content height.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        int rows = itemsLayout.getChildCount();
        // Row height is the average: 7 rows totalling 336px give 48px. A total of 0 keeps the
        // previous itemHeight.
        int measured = rows > 0 ? itemsLayout.getMeasuredHeight() / rows : 0;
        if (measured > 0) {
            itemHeight = measured;
        }
        itemsDirty = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows are built here so that itemHeight is known before the height is computed below.
        buildItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : width);
        if (widthMode != MeasureSpec.EXACTLY) {
            int wanted = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            // AT_MOST caps the rows' natural width plus padding at the parent's limit, and
            // UNSPECIFIED takes that width as it is.
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        // Asks for exactly visibleItems rows plus padding, for example 5 × 48 = 240px, and
        // resolveSize lets the parent's spec override it.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds after data changes, or when the final width differs from the width used during
        // measuring.
        if (itemsDirty || itemsLayout == null || itemsLayout.getWidth() != getWidth()) {
            buildItems(getWidth());
        }
        int half = visibleItems / 2;
        float center = getHeight() / 2f;
        if (getItemsCount() > 0 && itemHeight > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            // Layout row 0 is index current - half - 1, so the current row's top is at
            // (half+1)*itemHeight. With a height of 240, half 2 and rows of 48, the shift is 120 -
            // 144 - 24 = -48, so the current row spans 96..144 around the centre.
            canvas.translate(0, center - (half + 1) * itemHeight - itemHeight / 2f + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // The two lines bound the centre row, and they are drawn even when there are no items.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items or a measured row there is nothing to scroll or hit, so the default
        // handling applies.
        if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the wheel has
                    // been pressed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                lastY = downY;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag starts only after the slop is passed. Because lastY keeps following the
                // finger until then, the first scroll covers only the movement since the previous
                // event, not since the press.
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    for (MyOnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (moved) {
                    doScroll((int) (event.getY() - lastY));
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    moved = false;
                    // Release snaps the rows back to rest on the current item, with no fling or
                    // animation.
                    scrollingOffset = 0;
                    invalidate();
                    for (MyOnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Finds the row under the finger relative to the centre: with rows of 48 and a
                    // centre at 120, a tap at y=200 gives round(80/48) = 2, the second item below
                    // the current one.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    int index = currentItem + rows;
                    // Taps on the empty rows beyond either end are ignored.
                    if (index >= 0 && index < getItemsCount()) {
                        for (MyOnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onItemClicked(this, index);
                        }
                        // Click listeners run first, and then change listeners run through
                        // setCurrentItem if the index differs.
                        setCurrentItem(index);
                    }
                }
                return true;
            default:
                // Other actions are consumed so that the gesture stays with the wheel.
                return true;
        }
    }

    /** Dragging down shows earlier items: every full row moved steps the current item. */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        // Counts whole rows moved, rounded. With rows of 48, an offset of 30 gives 1 step and the
        // item moves back by one; the offset then drops by 48 to -18, so the rows stay where the
        // finger put them.
        int steps = Math.round((float) scrollingOffset / itemHeight);
        // Clamped to the item range, so steps past either end are absorbed.
        int target = Math.max(0, Math.min(currentItem - steps, getItemsCount() - 1));
        if (target != currentItem) {
            scrollingOffset -= (currentItem - target) * itemHeight;
            int old = currentItem;
            currentItem = target;
            // Rows are rebuilt around the new current item on the next draw.
            itemsDirty = true;
            notifyChangingListeners(old, currentItem);
        }
        // At either end the rows can be pulled at most half a row past the first or last item.
        int limit = itemHeight / 2;
        if (currentItem == 0 && scrollingOffset > limit) {
            scrollingOffset = limit;
        }
        if (currentItem == getItemsCount() - 1 && scrollingOffset < -limit) {
            scrollingOffset = -limit;
        }
        invalidate();
    }
}
