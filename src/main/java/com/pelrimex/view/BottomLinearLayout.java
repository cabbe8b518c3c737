/*
 * Reports after each layout pass whether the layout's bottom edge sits close to the bottom of the
 * screen. onLayout calls getLocation, which measures the gap and tells the one registered
 * listener. Nothing is reported until setOnResizeRelativeListener has stored a listener. The
 * screen height and a quarter-screen threshold are read once, when the instance is created.
 */
package com.pelrimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.xy.lib.display.DisplayUtil;
import com.xy.lib.util.LogUtils;

public class BottomLinearLayout extends LinearLayout {

    private final String tag = getClass().getSimpleName();
    /**
     * Only one listener is held; setting another replaces it, and setting null stops the reports.
     */
    private OnResizeRelativeListener resizeListener;
    private int screenHeight = DisplayUtil.getScreenHeight();//屏幕高度
    /**
     * One quarter of the screen height at construction; for example, a 1920 px screen gives 480.
     */
    private int keyboardThreshold = DisplayUtil.getScreenHeight()/4;//软键盘高度判断阈值

    public BottomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener){
        resizeListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the children are placed, so the on-screen position and height are current. It
        // runs on every layout, even an unchanged one, so the listener can get the same value many
        // times.
        getLocation();
    }

    private void getLocation(){
        if (null==resizeListener) return;
        int[] appViewLoc = new int[2];
        this.getLocationOnScreen(appViewLoc);
        final int x = appViewLoc[0];
        final int y = appViewLoc[1] + getHeight();
        LogUtils.error("ResizeLinearLayout","y"+y+"   h"+ screenHeight);
        // hy is the screen height minus the view's on-screen top plus its height; a gap above the
        // threshold reports onResize(false).
        int hy = screenHeight - y;
        LogUtils.error(tag,"--------------------"+hy);
        // Example with a 1920 px screen and a 480 threshold: a bottom edge at 1200 gives 720, so
        // onResize(false); a bottom edge at 1900 gives 20, so onResize(true). A gap exactly equal
        // to the threshold reports true.
        if (hy > keyboardThreshold) {
            resizeListener.onResize(false);
        } else {
            resizeListener.onResize(true);
        }
    }


    /**
     * Receives true when the gap under the layout is at most the threshold, and false when it is
     * larger.
     */
    public interface OnResizeRelativeListener {
        public void onResize(boolean add);
    }

}
