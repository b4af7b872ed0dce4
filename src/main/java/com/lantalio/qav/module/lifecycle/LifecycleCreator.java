/*
 * Keeps the Application from the first context it is given and registers lifecycle callbacks on
 * it. Later getInstance calls ignore their context.
 */
package com.lantalio.qav.module.lifecycle;

import android.app.Application;
import android.content.Context;

/**
 * Registers lifecycle callbacks with the process's Application.
 */
public class LifecycleCreator {

    private static LifecycleCreator instance;

    private final Application mApplication;

    private LifecycleCreator(Application application) {
        mApplication = application;
    }

    public static synchronized LifecycleCreator getInstance(Context context) {
        if (instance == null) {
            // The application context must be an Application for this cast to succeed.
            instance = new LifecycleCreator((Application) context.getApplicationContext());
        }
        return instance;
    }

    public void registerActivityLifecycleCallbacks(LifecycleCallback callback) {
        mApplication.registerActivityLifecycleCallbacks(callback);
    }
}
