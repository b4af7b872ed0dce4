/*
 * Passes the resume and pause events that Proxy reports on to each registered
 * QActivityLifecycleCallbacks, in the order they were registered. Registering and taking a
 * snapshot of the callbacks both hold the class lock. Dispatch runs outside the lock on a copied
 * array, so a callback may register another one while an event is being dispatched; the new one is
 * first called on the next event.
 */
package com.lantalio.core.basectx.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the resume and pause of the framework's activities, reported through Proxy, to the
 * registered callbacks.
 */
public class ActivityLifecycleDispatcher {

    public interface QActivityLifecycleCallbacks {
        default void onActivityResumed(Activity activity) {
        }

        default void onActivityPaused(Activity activity) {
        }
    }

    private static final List<QActivityLifecycleCallbacks> sCallbacks = new ArrayList<QActivityLifecycleCallbacks>();

    public static synchronized void registerActivityLifecycleCallbacks(QActivityLifecycleCallbacks callback) {
        // A callback already in the list, compared by equals, is not added again, so it is called
        // only once for each event.
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    private static synchronized QActivityLifecycleCallbacks[] callbacks() {
        return sCallbacks.toArray(new QActivityLifecycleCallbacks[0]);
    }

    static void dispatchActivityResumed(Activity activity) {
        for (QActivityLifecycleCallbacks callback : callbacks()) {
            callback.onActivityResumed(activity);
        }
    }

    static void dispatchActivityPaused(Activity activity) {
        for (QActivityLifecycleCallbacks callback : callbacks()) {
            callback.onActivityPaused(activity);
        }
    }
}
