/*
 * Static helpers that look up colors, strings and drawables through the app context held in
 * AppDataUtils, picking the resource API that fits the running SDK level, plus a reflective lookup
 * of a drawable id by its field name.
 */
package com.pelrimex.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pelrimex.app.AppDataUtils;
import com.pelrimex.hizhua.R;

import java.lang.reflect.Field;

public class ResUtils {
    public static final int getColor(int id ) {
        int color=0;
        // API 23 and above uses ContextCompat; older levels fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompat.getColor(AppDataUtils.context, id);
        }else{
            color = AppDataUtils.context.getResources().getColor(id);
        }

        return color;
    }
    public static int getColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        return Color.parseColor(color);
    }
    @NonNull
    public static String getResString(int rid) {
        return AppDataUtils.context.getResources().getString(rid);
    }
    @NonNull
    public static String getString(int rid) {
        return AppDataUtils.context.getResources().getString(rid);
    }
    public static Drawable getDrawable(int resId) {
        // Above API 21 the overload that takes a theme is used, with no theme.
        return	(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)? AppDataUtils.context.getResources().getDrawable(resId, null): AppDataUtils.context.getResources().getDrawable(resId);
    }
    /**
     * 动态获得资源文件的drawable
     */
    public int getResourceId(String name) {
        try {
            // Reads the public static field of R.drawable with the given name, for example name
            // "icon" reads R.drawable.icon, and returns its int value; an unknown name returns 0.
            Class<R.drawable> draw = R.drawable.class;
            Field field = draw.getField(name);
            Object field_value = field.get(null);
            return Integer.parseInt(field_value.toString());
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
