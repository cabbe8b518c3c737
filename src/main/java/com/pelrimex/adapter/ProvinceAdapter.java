/*
 * Lets a wheel show province names. ListWheelAdapter holds the list, and getItemText returns the
 * ProvinceEntity's Name at a position, or null when getItem finds no entity.
 */
package com.pelrimex.adapter;

import android.content.Context;

import com.pelrimex.base.ListWheelAdapter;
import com.pelrimex.info.ProvinceEntity;

import java.util.List;

/**
 * 功能:省份滚轮适配器
 */
public class ProvinceAdapter extends ListWheelAdapter<ProvinceEntity> {


    public ProvinceAdapter(Context context, List<ProvinceEntity> provinces) {
        super(context, provinces);
    }

    @Override
    protected CharSequence getItemText(int position) {
        ProvinceEntity entity = getItem(position);
        return entity != null ? entity.Name : null;
    }

}
