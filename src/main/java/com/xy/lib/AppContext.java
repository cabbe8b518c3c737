/*
 * Holds the process-wide application context and debug flag that the other helpers read once init
 * has run.
 */
package com.xy.lib;

import android.content.Context;

public class AppContext {
    public static Context context;
    public static Boolean debug;

    public static void init(Context c, boolean d) {
        context = c.getApplicationContext();
        debug = d;
    }
}
