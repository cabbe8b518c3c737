/*
 * Stores simple values in one private SharedPreferences file named by PREFS_NAME, reached through
 * the AppContext context. put and remove save through ApplyCompat, which uses apply when it is
 * available. putString2 and putBoolean2 commit synchronously and return whether the write
 * succeeded. The getters fall back to a default given by the caller or a fixed one.
 */
package com.xy.lib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.xy.lib.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Prefs {
    /**
     * Mutable file name: changing it at runtime makes later calls read and write a different
     * preferences file.
     */
    public static String PREFS_NAME = "SampleAndroidCommon";

    // Saves through Editor.apply() when it exists, otherwise through commit().
    private static class ApplyCompat {
        /**
         * Looked up once, when ApplyCompat is first used; null means the Editor has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        public static void apply(Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
            // Reached when apply is missing or its reflective call throws, so the edit is still
            // saved, only synchronously.
            editor.commit();
        }
    }

    private static SharedPreferences getPrefs() {
        return AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * Picks the typed putter from the runtime class, so a Double, Short or other type is stored as
     * its toString() text. val must not be null, because null falls through to the last branch and
     * its toString() call throws.
     */
    public static void put(String key, Object val) {
        Editor editor = AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else {
            editor.putString(key, val.toString());
        }
        ApplyCompat.apply(editor);
    }

    public static void remove(String key) {
        Editor editor = AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        ApplyCompat.apply(editor);
    }

    /**
     * Unlike put, this commits on the calling thread and returns false if the write failed.
     */
    public static boolean putString2(String key, String val) {
        return getEditor().putString(key, val).commit();
    }

    public static String getString3(String key) {
        return getString2(key, null);
    }

    public static String getString2(String key, String defVal) {
        return getPrefs().getString(key, defVal);
    }

    /**
     * Missing keys read as -1, so a stored -1 cannot be told apart from an absent key.
     */
    public static int getInt2(String key) {
        return getInt3(key, -1);
    }

    public static int getInt3(String key, int defVal) {
        try {
            // getInt throws when the key holds a value that is not an int, and the catch turns
            // that into the default.
            return getPrefs().getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }

    public static boolean putBoolean2(String key, boolean val) {
        return getEditor().putBoolean(key, val).commit();
    }

    public static boolean getBoolean2(String key, boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }
}
