/*
 * Returns the API level of the platform the app runs on.
 */
package com.xy.lib.system;

import android.os.Build;

public class SystemInfo {
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
