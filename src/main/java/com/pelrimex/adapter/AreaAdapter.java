/*
 * Supplies area names to a wheel through ListWheelAdapter: getItemText returns the Name of the
 * AreaEntity at a position, or null when getItem gives null.
 */
package com.pelrimex.adapter;

import android.content.Context;

import com.pelrimex.base.ListWheelAdapter;
import com.pelrimex.info.AreaEntity;

import java.util.List;

/**
 * 功能:地区滚轮适配器
 */
public class AreaAdapter extends ListWheelAdapter<AreaEntity> {

    public AreaAdapter(Context context, List<AreaEntity> areas) {
        super(context, areas);
    }

    @Override
    protected CharSequence getItemText(int position) {
        AreaEntity entity = getItem(position);
        return entity != null ? entity.Name : null;
    }
}
