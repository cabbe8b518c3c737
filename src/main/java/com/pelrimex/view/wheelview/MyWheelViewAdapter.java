/*
 * Supplies a wheel's item views and item count, plus an empty item view, and lets observers
 * register for data set changes.
 */
package com.pelrimex.view.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface MyWheelViewAdapter {
	
	View getItem(int index, View convertView, ViewGroup parent);
	
	int getItemsCount();
	
	View getEmptyItem(View convertView, ViewGroup parent);
	
	void registerDataSetObserver(DataSetObserver observer);
	
	void unregisterDataSetObserver(DataSetObserver observer);

}
