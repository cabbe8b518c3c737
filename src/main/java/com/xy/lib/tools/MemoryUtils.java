/*
 * Reports RAM in two independent ways: the total from the kernel's /proc/meminfo text, converted
 * from kB to bytes, and the amount available now from ActivityManager for a given Activity.
 */
package com.xy.lib.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * RAM sizes in bytes.
 */
public class MemoryUtils {
    /**
     * MemTotal from /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // e.g. "MemTotal:        3855940 kB"
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    // E.g. 3855940 kB times 1024 gives 3948482560 bytes; the long multiply keeps
                    // sizes above 2 GB from overflowing.
                    return Long.parseLong(kb) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached when the file has no MemTotal line, cannot be opened, or holds a value that is
        // not a number.
        return 0;
    }

    public static long getAvailMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // A snapshot of what the system reports as available, so it changes from call to call.
        return mi.availMem;
    }
}
