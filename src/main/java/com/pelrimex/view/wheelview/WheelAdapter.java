package com.pelrimex.view.wheelview;

import android.content.Context;

/**
 * Base of the list-backed address wheel adapters; the same text adapter under its other name.
 */
public abstract class WheelAdapter extends AbstractWheelTextAdapter {

    protected WheelAdapter(Context context) {
        super(context);
    }
}
