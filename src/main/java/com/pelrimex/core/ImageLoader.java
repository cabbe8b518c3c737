package com.pelrimex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.c.d.a.t;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.pelrimex.app.GlideHelper;

/**
 * Static wrappers around GlideHelper for URLs and resource ids, with Activity and Fragment
 * variants.
 */
public class ImageLoader {

    /**
     * Every overload without explicit options starts from this shared instance.
     */
    public static e defaultOptions = new e();

    public static void preloadImage(final Context context) {
        try {
            // On the main thread the work moves to a new thread, and on any other thread it runs
            // inline. An exception thrown inside the new thread is not caught by this try.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        e_2.b(context).g();
                    }
                }).start();
            } else {
                e_2.b(context).g();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Activity activity, String url, ImageView imageView, e options) {
        GlideHelper.with(activity)
                .b(url)
                .b(options)
                .a(imageView);
    }

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        // The Activity default uses e(), while the Fragment default below uses j(). The j()
        // variant for activities is loadImageWithOption.
        loadImage(activity, url, imageView, defaultOptions.e());
    }

    public static void loadImageWithOption(Activity activity, String url, ImageView imageView) {
        loadImage(activity, url, imageView, defaultOptions.j());
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        loadImage(fragment, url, imageView, defaultOptions.j());
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView, e options) {
        GlideHelper.with(fragment)
                .b(url)
                .b(options)
                .a(imageView);
    }

    public static void loadImageWithTransform(Fragment fragment, String url, ImageView imageView, int cornerRadius) {
        GlideHelper.with(fragment)
                .b(url)
                .a(new com.bumptech.glide.c.i(new com.bumptech.glide.c.d.a.g(), new t(cornerRadius)))
                .a(imageView);
    }

    public static void loadImageWithTransform(Activity activity, String url, ImageView imageView, int cornerRadius) {
        GlideHelper.with(activity)
                .b(url)
                .a(new com.bumptech.glide.c.i(new com.bumptech.glide.c.d.a.g(), new t(cornerRadius)))
                .a(imageView);
    }

    public static void loadResImage(Activity activity, int resId, ImageView imageView) {
        // The plain resource overloads use i(), and loadResImageWithOption uses e().
        loadResImage(activity, resId, imageView, defaultOptions.i());
    }

    public static void loadResImageWithOption(Activity activity, int resId, ImageView imageView) {
        loadResImage(activity, resId, imageView, defaultOptions.e());
    }

    public static void loadResImage(Fragment fragment, int resId, ImageView imageView) {
        loadResImage(fragment, resId, imageView, defaultOptions.i());
    }

    public static void loadResImage(Activity activity, int resId, ImageView imageView, e options) {
        // Android never assigns resource id 0, so it means "no image". The view is cleared instead
        // of a request being made, which also drops any previous image.
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            GlideHelper.with(activity)
                    .b(resId)
                    .b(options)
                    .a(imageView);
        }
    }

    public static void loadResImage(Fragment fragment, int resId, ImageView imageView, e options) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            GlideHelper.with(fragment)
                    .b(resId)
                    .b(options)
                    .a(imageView);
        }
    }
}
