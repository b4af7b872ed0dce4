package com.lantalio.core.basectx.application;

import android.app.Activity;

/**
 * The framework's activities report their resume and pause here.
 */
public class Proxy {

    public static void onResume(Activity activity) {
        ActivityLifecycleDispatcher.dispatchActivityResumed(activity);
    }

    public static void onPause(Activity activity) {
        ActivityLifecycleDispatcher.dispatchActivityPaused(activity);
    }
}
