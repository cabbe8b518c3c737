package com.xy.lib.display;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.xy.lib.AppContext;

/**
 * Screen metrics and dp/sp to px conversion, read from AppContext.context. Results are rounded
 * half up: 10dp at density 2.75 gives 28.
 */
public class DisplayUtil {
    private static DisplayMetrics getMetrics() {
        return AppContext.context.getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int sp2px(float sp) {
        return (int) (sp * getMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * Reads the system dimen status_bar_height. Returns 0 when the platform has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
