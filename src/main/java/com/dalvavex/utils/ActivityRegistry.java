package com.dalvavex.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's open activities, in opening order. Held weakly, so an activity that is gone without
 * being removed does not leak.
 */
public class ActivityRegistry {

    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void add(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /** Removes the activity, and any entries whose activity is already gone. */
    public static synchronized void remove(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
