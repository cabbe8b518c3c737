/*
 * Adapts a list of items to the wheel view by reporting the list size and returning the item at an
 * index. The currentItem argument is accepted but not stored.
 */
package com.pelrimex.base;

import android.content.Context;

import com.pelrimex.view.wheelview.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter backed by a list of items.
 */
public abstract class ListWheelAdapter<T> extends WheelAdapter {

    // items
    protected List<T> items = null;

    public ListWheelAdapter(Context context, List<T> items, int currentItem) {
        super(context);
        this.items = items;
    }

    public ListWheelAdapter(Context context, List<T> items) {
        this(context, items, -1);
    }

    /**
     * Returns null instead of throwing for an index outside the list; the list itself must not be
     * null.
     */
    public T getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
