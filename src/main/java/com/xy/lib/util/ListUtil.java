package com.xy.lib.util;

import java.util.List;

/**
 * Null-safe list checks: a null list counts as empty, with size 0.
 */
public class ListUtil {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int getSize(List<?> list) {
        return size(list);
    }
}
