package com.xy.lib.util;

import android.util.Log;

import com.xy.lib.AppContext;

/**
 * Logs at error level only while AppContext.debug is true; silent before AppContext.init.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    private static boolean isDebug() {
        return Boolean.TRUE.equals(AppContext.debug);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, Object msg) {
        if (isDebug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
