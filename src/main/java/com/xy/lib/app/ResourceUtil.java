/*
 * Static shortcuts that resolve colors, strings, drawables, dimensions and resource ids from the
 * application context held by AppContext. Where the API level allows, they choose the newer
 * framework call.
 */
package com.xy.lib.app;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.xy.lib.AppContext;

public class ResourceUtil {
    public static final int getColor2(int rid) {
        // From API 23 ContextCompat resolves the color; older versions use the plain Resources
        // call.
        return Build.VERSION.SDK_INT >=23? ContextCompat.getColor(AppContext.context,rid): AppContext.context.getResources().getColor(rid);
    }

    public static int parseColor(String color){
        // Throws IllegalArgumentException for any text that Color does not recognize.
        return Color.parseColor(color);
    }

    public static String getHexColor(int rid){
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 formats as "#336699".
        return String.format("#%06X", 0xFFFFFF & getColor2(rid));
    }

    @NonNull
    public static String getString4(int rid) {
        return AppContext.context.getResources().getString(rid);
    }

    public static String getString5(int rid, Object... formatArgs) {
        return AppContext.context.getResources().getString(rid, formatArgs);
    }

    // Plain names the callers use for getString4/getString5/getColor2.
    public static String getString(int rid) {
        return getString4(rid);
    }

    public static String formatString(int rid, Object... formatArgs) {
        return getString5(rid, formatArgs);
    }

    public static int getColor(int rid) {
        return getColor2(rid);
    }

    public static Drawable getDrawable2(@DrawableRes int rid) {
        // Above LOLLIPOP the two-argument overload is called with a null theme; older versions use
        // the one-argument call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return AppContext.context.getResources().getDrawable(rid, null);
        } else {
            return AppContext.context.getResources().getDrawable(rid);
        }
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        try {
            // The cast truncates the fractional pixel value, so 10.6 becomes 10, and an unknown id
            // yields 0 instead of throwing.
            return (int) AppContext.context.getResources().getDimension(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getResourceId(String name, String type) {
        PackageManager pm = AppContext.context.getPackageManager();

        int id = 0;
        try {
            // getIdentifier returns 0 when this package has no resource of that name and type.
            id = AppContext.context.getResources().getIdentifier(name, type, AppContext.context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
