/*
 * Supplies city names to a wheel through ListWheelAdapter: getItemText returns the Name of the
 * CityEntity at a position, or null when getItem gives null.
 */
package com.pelrimex.adapter;

import android.content.Context;

import com.pelrimex.base.ListWheelAdapter;
import com.pelrimex.info.CityEntity;

import java.util.List;

/**
 * 功能:城市滚轮适配器
 */
public class CityAdapter extends ListWheelAdapter<CityEntity> {

    public CityAdapter(Context context, List<CityEntity> cities) {
        super(context, cities);
    }

    @Override
    protected CharSequence getItemText(int position) {
        CityEntity entity = getItem(position);
        return entity != null ? entity.Name : null;
    }
}
