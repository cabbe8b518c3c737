/*
 * Null-tolerant conversions of arbitrary objects to strings, ints and longs with fallback
 * defaults. Also provides a reflective dump of an object's fields into a string map and a
 * human-readable byte-size formatter.
 */
package com.xy.lib.util;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ObjectConverter {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public ObjectConverter() {
    }

    public static String toStringOr(Object o, String defaultValue) {
        String result = defaultValue;
        if (o != null) {
            // String concatenation renders the object through its toString().
            result = o + "";
        }

        return result;
    }

    public static String toString(Object o) {
        return toStringOr(o, (String)null);
    }

    public static String toStringOrEmpty(Object o) {
        return toStringOr(o, "");
    }

    /**
     * Float and Double are rounded, so 2.5f gives 3. Any other value is parsed from its text, so
     * "12" gives 12, while "12.7" or a Long beyond int range fails to parse and keeps the default.
     */
    public static int toInt(Object o, int defaultValue) {
        int result = defaultValue;
        if(o instanceof Float) {
            result = Math.round(((Float)o).floatValue());
        } else if(o instanceof Double) {
            result = (int)Math.round(((Double)o).doubleValue());
        } else if(o != null) {
            try {
                result = Integer.valueOf("" + o).intValue();
            } catch (Exception e) {
                ;
            }
        }

        return result;
    }

    public static int toInt(Object o) {
        return toInt(o, 0);
    }

    public static long toLong(Object o, long defaultValue) {
        long result = defaultValue;
        if(o != null) {
            try {
                // Nothing is rounded here, so "3.5" or a Double 3.0, whose text is "3.0", fails to
                // parse and returns the default.
                result = Long.valueOf("" + o).longValue();
            } catch (Exception e) {
                ;
            }
        }

        return result;
    }

    public static long toLong(Object o) {
        return toLong(o, 0L);
    }

    // Collects the object's own and its direct superclass's declared fields as name -> String value.
    public static HashMap<String, String> toMap(Object obj) {
        HashMap<String, String> map = new HashMap();
        if (obj == null) {
            return map;
        } else {
            Class<?> clz = obj.getClass();

            Class superClz = clz.getSuperclass();
            Field[] fields = clz.getDeclaredFields();

            Field[] superFields = superClz.getDeclaredFields();
            // A class with no declared fields of its own returns an empty map, even if its
            // superclass has fields.
            if(fields != null && fields.length != 0) {
                try {
                    Field[] array = fields;
                    int len = fields.length;

                    int i;
                    Field f;
                    for(i = 0; i < len; ++i) {
                        f = array[i];
                        f.setAccessible(true);
                        // String.valueOf turns null field values into "null", and static fields
                        // are included too.
                        map.put(f.getName(), String.valueOf(f.get(obj)));
                    }

                    array = superFields;
                    len = superFields.length;

                    for(i = 0; i < len; ++i) {
                        f = array[i];
                        f.setAccessible(true);
                        // Superclass fields are written second, so a same-named field there
                        // replaces the subclass value.
                        map.put(f.getName(), String.valueOf(f.get(obj)));
                    }
                } catch (IllegalAccessException e) {
                    // The error is only printed, and the map is returned with whatever fields were
                    // read before the failure.
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                return map;
            } else {
                return map;
            }
        }
    }

    public static String formatSize(long size) {
        String sizeStr = size + "B";
        // Below 1024 bytes the raw count is kept: 500 gives "500B", 1536 gives "1.50KB" and
        // 1048576 gives "1.00MB". The decimal separator follows the default locale.
        return size < 1024L?sizeStr:(size < 1048576L?String.format("%.2fKB", new Object[]{Float.valueOf((float)size / 1024.0F)}):String.format("%.2fMB", new Object[]{Float.valueOf((float)size / 1048576.0F)}));
    }
}
