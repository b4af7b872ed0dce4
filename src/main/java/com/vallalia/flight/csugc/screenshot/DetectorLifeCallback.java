/*
 * Keeps one ContentObserver per activity class name. When an activity of a mapped class pauses, it
 * unregisters that observer from the activity's ContentResolver and drops the mapping.
 */
package com.vallalia.flight.csugc.screenshot;

import android.app.Activity;
import android.database.ContentObserver;

import com.lantalio.core.basectx.application.ActivityLifecycleDispatcher;

import java.util.HashMap;

public class DetectorLifeCallback implements
        ActivityLifecycleDispatcher.QActivityLifecycleCallbacks {
    HashMap<String, ContentObserver> mappings = new HashMap<>();

    /**
     * Keyed by class name, so all instances of one activity class share one entry, and a later
     * call replaces the earlier observer.
     */
    public void addMapping(String activityName, ContentObserver contentObserver) {
        mappings.put(activityName, contentObserver);
    }

    public boolean exist(String activityName) {
        return mappings.containsKey(activityName);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String key = activity == null ? "" : activity.getClass().getName();
        if (!mappings.containsKey(key))
            return;
        assert activity != null;
        activity.getContentResolver().unregisterContentObserver(mappings.get(key));
        mappings.remove(key);
    }

}
