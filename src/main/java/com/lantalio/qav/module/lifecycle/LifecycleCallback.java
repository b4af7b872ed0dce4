package com.lantalio.qav.module.lifecycle;

import android.app.Application;

/**
 * Activity lifecycle events, registered through {@link LifecycleCreator}.
 */
public interface LifecycleCallback extends Application.ActivityLifecycleCallbacks {
}
