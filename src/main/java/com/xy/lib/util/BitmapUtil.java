/*
 * Decodes bitmaps from resources or files, catches OutOfMemoryError and returns null when decoding
 * fails. The file path first reads only the image bounds. It then picks a sampling factor from
 * those bounds and decodes the scaled-down image.
 */
package com.xy.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeResource(resources, id, options);
            // The decoded image is copied into a mutable RGB_565 bitmap, which drops alpha and
            // uses two bytes per pixel.
            bitmap = bitmap == null ? null : bitmap.copy(Bitmap.Config.RGB_565, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight, which
        // calculateInSampleSize then reads.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        // Images that already fit within the requested size need no sampling.
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        // Example: a 4000x3000 image with an 800x600 request is wider than tall, so 3000/600
        // rounds to 5. Then 12,000,000 / 25 = 480,000 is within the 960,000 cap, so 5 is returned.
        if (width > height) {
            inSampleSize = Math.round(((float) height) / ((float) reqHeight));
        } else {
            inSampleSize = Math.round(((float) width) / ((float) reqWidth));
        }
        float totalPixels = (float) (width * height);
        float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2);
        // Raises the factor until the decoded pixel count is at most twice the requested area.
        while (totalPixels / ((float) (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
