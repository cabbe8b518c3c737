// Stand-in for glide-transformations (jp.wasabeef.glide.transformations), not the real library: written from the app's calls.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rounds the corners of the image with the given radius (px). Only CornerType.ALL is drawn; the
 * margin is kept in the cache key.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.RoundedCornersTransformation.1";

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // In the library the rounded shape is inset by the margin; here Glide's roundedCorners
        // rounds the whole bitmap by the radius, so the margin changes only the cache key.
        return TransformationUtils.roundedCorners(pool, toTransform, outWidth, outHeight, radius);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.radius == radius && other.margin == margin && other.cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + margin * 10 + (cornerType == null ? 0 : cornerType.ordinal());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + cornerType).getBytes(CHARSET));
    }
}
