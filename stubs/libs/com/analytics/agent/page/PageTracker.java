// Stand-in for the analytics SDK's page tracker (com.analytics.agent.page), not the real library: written from the app's calls.
package com.analytics.agent.page;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the pages it is given, as "resume:Name" / "pause:Name".
 */
public class PageTracker {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Activity activity) {
        events.add("resume:" + name(activity));
    }

    public static void onPause(Activity activity) {
        events.add("pause:" + name(activity));
    }

    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }
}
