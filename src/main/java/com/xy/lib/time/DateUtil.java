package com.xy.lib.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Formats epoch milliseconds in the default time zone, e.g. ("yyyy-MM-dd HH:mm", 0L) gives
     * "1970-01-01 08:00" in UTC+8.
     */
    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatByPattern(String pattern, long millis) {
        return format(pattern, millis);
    }
}
