package com.pelrimex.core;

import android.content.Context;

/**
 * Reports caught errors to the stats backend through StatsHelper.
 */
public class ErrorReporter {

    public static void report(String tag, Throwable e) {
        StatsHelper.reportError(tag, e);
    }

    public static void reportMessage(Context context, String tag, String message) {
        StatsHelper.logAndReport(context, tag, message);
    }
}
