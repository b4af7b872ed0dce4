/*
 * Forwards activity lifecycle events to a CoreManagerHelper. The first created activity schedules
 * a single update check. Each resume reattaches the overlay windows, points the watcher at the
 * decor view, installs the focus proxy and records the activity. The H5 tip is shown once when the
 * page contains a WebView. Pause and destroy send windows back to memory, but only for the current
 * activity.
 */
package com.lantalio.qavpm.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lantalio.qav.module.lifecycle.LifecycleCallback;
import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.helper.CoreManagerHelper;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.view.H5TipsSchedule;
import com.lantalio.qavpm.view.H5TipsWindow;

import java.util.List;

/**
 * 这个window的生命周期 与 activity的生命周期绑定，是侵入式的
 */
public class CoreManager implements LifecycleCallback {
    /**
     * 15 * 1000 = 15000 ms delay before the first update check.
     */
    public static final long TIME_CHECK_UPDATE_TIME = 15 * 1000L;

    private CoreManagerHelper helper = new CoreManagerHelper();

    /**
     * Ensures only the first onActivityCreated of this instance schedules a check.
     */
    private boolean checkUpdate = false;

    private H5TipsSchedule mH5TipsSchedule;
    
    public CoreManager() {
        mH5TipsSchedule = new H5TipsSchedule(ContextHolder.getContext());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(!checkUpdate) {
            helper.requestCheckUpdate(TIME_CHECK_UPDATE_TIME);
            checkUpdate = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        // peekDecorView returns null when the decor does not exist yet; the WebView search is then
        // skipped.
        View decor = activity.getWindow().peekDecorView();
        helper.attachNew(activity);
        helper.update(decor);
        // registerActivity runs before recordCurrentActivity, so its status bar measurement uses
        // the activity recorded earlier; on the first resume none is recorded, and nothing is
        // measured.
        helper.registerActivity(activity);
        helper.recordCurrentActivity(activity);
        
        // show the H5 tip once when the page contains a WebView
        if (decor != null && !mH5TipsSchedule.hasShown()) {
            // The filter keeps WebView instances, and the same test is passed as the termination
            // check.
            List<View> targetView = GroovyArrays.grep(GroovyArrays.collectViewsChildren(decor), new GroovyArrays.ArrayFilter<View>() {
                @Override
                public boolean grep(View data) {
                    return data instanceof WebView;
                }

                @Override
                public boolean termination(View data) {
                    return data instanceof WebView;
                }
            });
            if (!targetView.isEmpty()) {
                // Marked shown before displaying, so later resumes skip the search.
                mH5TipsSchedule.setShown();
                H5TipsWindow.obtain(ContextHolder.getContext()).show();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        helper.detachAllIfNeed(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The original window callback is restored before detaching; detaching still applies only
        // if this was the current activity.
        helper.unRegisterActivity(activity);
        helper.detachAllIfNeed(activity);
    }
}
