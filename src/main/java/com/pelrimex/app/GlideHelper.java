package com.pelrimex.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Glide entry used by ImageLoader and the views; delegates to the generated GlideApp.
 */
public class GlideHelper {

    public static GlideRequests with(Activity activity) {
        return GlideApp.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return GlideApp.with(fragment);
    }
}
