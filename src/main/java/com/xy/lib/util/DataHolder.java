/*
 * Process-wide key-to-object store that holds values only through weak references, so a value
 * disappears once nothing else refers to it.
 */
package com.xy.lib.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHolder {
    private Map<String, WeakReference<Object>> map = new HashMap<>();
    private static final DataHolder INSTANCE = new DataHolder();

    public void put(String key, Object value) {
        // Every put logs its key through LogUtils.error.
        LogUtils.error("DataHolder:"+key);
        map.put(key, new WeakReference<>(value));
    }

    public Object get(String key) {
        WeakReference<Object> weakValue = map.get(key);
        // Returns null both for unknown keys and for values that have already been collected.
        return weakValue != null ? weakValue.get() : null;
    }

    public void remove(String key) {
        if (map != null)
            map.remove(key);
    }

    public static DataHolder getInstance() {
        return INSTANCE;
    }
}
