/*
 * Application subclass that keeps the process-wide context and tracks activities through platform
 * lifecycle callbacks registered in onCreate. sStack holds the activities that have been created
 * and not yet destroyed. sStarted counts starts minus stops, and sForeground is the activity
 * started or resumed last; it is cleared when that count falls to zero. getInStackName reads the
 * foreground activity's stack name through Util.
 */
package com.lantalio.core.basectx.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lantalio.core.basectx.activity.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's Application: keeps its context, the stack of live activities and the one in the
 * foreground.
 */
public class QApplication extends Application {

    private static Context sContext;

    private static final List<Activity> sStack = new ArrayList<Activity>();

    private static Activity sForeground;

    /**
     * Never below zero: onActivityStopped clamps it, so a stop without a matching start leaves 0
     * rather than -1.
     */
    private static int sStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // A new application has no activities yet.
        sStack.clear();
        sStarted = 0;
        sForeground = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStarted++;
                // Set on start as well as on resume, so an activity that is visible but not yet
                // resumed already counts as the foreground one.
                sForeground = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sForeground = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStarted--;
                // When the last started activity stops (1 to 0), no activity is in the foreground
                // and getInStackName is asked about null.
                if (sStarted <= 0) {
                    sStarted = 0;
                    sForeground = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removed here, so getStackCount counts only activities that have not been
                // destroyed.
                sStack.remove(activity);
            }
        });
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getStackCount() {
        return sStack.size();
    }

    /**
     * The stack name of the activity in the foreground, or null when the app is in the background.
     */
    public static String getInStackName() {
        return Util.getInStackName(sForeground);
    }
}
