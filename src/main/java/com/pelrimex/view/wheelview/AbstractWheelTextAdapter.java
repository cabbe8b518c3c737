/*
 * Supplies a wheel with TextView rows: subclasses give only the text for each index, and getItem
 * either reuses a recycled TextView or builds one styled by createTextView. Observers that the
 * wheel registers are kept in one DataSetObservable, and notifyDataChangedEvent tells them the
 * items changed so the wheel rebuilds its rows.
 */
package com.pelrimex.view.wheelview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each item as one centred line of text from getItemText.
 */
public abstract class AbstractWheelTextAdapter implements MyWheelViewAdapter {

    /**
     * Opaque grey with an alpha byte of FF. It is applied only to views built here, so a recycled
     * view passed in keeps whatever colour it already had.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    /**
     * Measured in sp, so row text follows the user's font scale setting.
     */
    public static final int DEFAULT_TEXT_SIZE = 16;

    protected Context context;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null instead of throwing, and the caller must then supply
        // its own placeholder.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        CharSequence text = getItemText(index);
        // A null text shows as an empty row rather than leaving the old text of a reused view.
        view.setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        // Blank rows fill the places before the first item and after the last one.
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Tells the wheels showing this adapter that its items changed. */
    public void notifyDataChangedEvent() {
        observable.notifyChanged();
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        // Gives 8dp of vertical padding in pixels, and the cast truncates: density 2.0 gives 16px
        // and density 2.75 gives 22px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }
}
