/*
 * Wheel adapter backed by a List: subclasses supply each item's text, while this class reports the
 * count from the list size and gives bounds-checked access to items.
 */
package com.pelrimex.base;

import android.content.Context;

import com.pelrimex.view.wheelview.AbstractWheelTextAdapter;

import java.util.List;

public abstract class BaseWheelAdapter<T> extends AbstractWheelTextAdapter{

    public static final int DEFAULT_LENGTH = -1;

    protected List<T> mList = null;

    public BaseWheelAdapter(Context context, List<T> list, int showLength) {
        super(context);
        mList = list;
    }

    public BaseWheelAdapter(Context context, List<T> list) {
        this(context, list, DEFAULT_LENGTH);
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public T getItemData(int index){
        return index>=0 && index < mList.size() ? mList.get(index):null;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }
}
