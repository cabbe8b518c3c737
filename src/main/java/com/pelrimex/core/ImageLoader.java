/*
 * Static Glide wrappers that load URLs or drawable resources into ImageViews, bound to an Activity
 * or a Fragment through GlideHelper. Most convenience overloads clone the shared defaultOptions,
 * add one scale mode, and delegate to the overload that takes explicit RequestOptions. The
 * transform overloads combine centre cropping with rounded corners. preloadImage clears Glide's
 * disk cache, moving the work to a new thread when called on the main thread.
 */
package com.pelrimex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelrimex.app.GlideHelper;

public class ImageLoader {

    /**
     * Public and mutable. The overloads clone it before adding a scale mode, so they never change
     * the shared instance, but a change made directly to it reaches every later call.
     */
    public static RequestOptions defaultOptions = new RequestOptions();

    public static void preloadImage(final Context context) {
        try {
            // Glide's clearDiskCache must not run on the main thread, so on that thread it is
            // handed to a new thread; on any other thread it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Activity activity, String url, ImageView imageView, RequestOptions options) {
        GlideHelper.with(activity)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        // The Activity default uses centerCrop(), while the Fragment default below uses
        // circleCrop(). The circleCrop() variant for activities is loadImageWithOption.
        loadImage(activity, url, imageView, defaultOptions.clone().centerCrop());
    }

    public static void loadImageWithOption(Activity activity, String url, ImageView imageView) {
        loadImage(activity, url, imageView, defaultOptions.clone().circleCrop());
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        loadImage(fragment, url, imageView, defaultOptions.clone().circleCrop());
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView, RequestOptions options) {
        GlideHelper.with(fragment)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void loadImageWithTransform(Fragment fragment, String url, ImageView imageView, int cornerRadius) {
        GlideHelper.with(fragment)
                .load(url)
                .transform(new com.bumptech.glide.load.MultiTransformation<android.graphics.Bitmap>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(cornerRadius)))
                .into(imageView);
    }

    public static void loadImageWithTransform(Activity activity, String url, ImageView imageView, int cornerRadius) {
        GlideHelper.with(activity)
                .load(url)
                .transform(new com.bumptech.glide.load.MultiTransformation<android.graphics.Bitmap>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(cornerRadius)))
                .into(imageView);
    }

    public static void loadResImage(Activity activity, int resId, ImageView imageView) {
        // The plain resource overloads use centerInside(), and loadResImageWithOption uses
        // centerCrop().
        loadResImage(activity, resId, imageView, defaultOptions.clone().centerInside());
    }

    public static void loadResImageWithOption(Activity activity, int resId, ImageView imageView) {
        loadResImage(activity, resId, imageView, defaultOptions.clone().centerCrop());
    }

    public static void loadResImage(Fragment fragment, int resId, ImageView imageView) {
        loadResImage(fragment, resId, imageView, defaultOptions.clone().centerInside());
    }

    public static void loadResImage(Activity activity, int resId, ImageView imageView, RequestOptions options) {
        // A resId of 0 clears the view without calling Glide, so a missing resource leaves the
        // view blank instead of showing an old image.
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            GlideHelper.with(activity)
                    .load(resId)
                    .apply(options)
                    .into(imageView);
        }
    }

    public static void loadResImage(Fragment fragment, int resId, ImageView imageView, RequestOptions options) {
        // This applies the same rule as the Activity overload: resId 0 clears the image.
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            GlideHelper.with(fragment)
                    .load(resId)
                    .apply(options)
                    .into(imageView);
        }
    }
}
