package com.xy.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.xy.lib.AppContext;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap/Drawable conversions. Decoding from resources or files is in BitmapUtil.
 */
public class BitmapUtils {
    /**
     * PNG bytes at full quality. With needRecycle the bitmap is recycled afterwards and must not
     * be used again.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * A BitmapDrawable gives its own bitmap. Other drawables are drawn at their intrinsic size
     * (1x1 when they have none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Bytes used by the pixels.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static Drawable getDrawable3(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A new drawable of width x height px holding the drawable's picture, bounds already set.
     */
    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = scaleBitmap(drawableToBitmap(drawable), width, height);
        Drawable result = new BitmapDrawable(AppContext.context.getResources(), bitmap);
        result.setBounds(0, 0, width, height);
        return result;
    }
}
