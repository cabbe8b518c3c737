/*
 * Holds per-view-type scrap storage for recycled views. setViewTypeCount ignores counts below 1.
 * Otherwise it builds one empty SparseArray per type, so a count of 3 gives three, and points
 * currentScrapViews at the first.
 */
package com.pelrimex.adapter;

import android.util.SparseArray;
import android.view.View;

public class RecycleBin {


    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    private SparseArray<View>[] scrapViews;


    private int viewTypeCount;


    private SparseArray<View> currentScrapViews;


    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1)
            return;
        @SuppressWarnings("unchecked")
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;
        currentScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }


}
