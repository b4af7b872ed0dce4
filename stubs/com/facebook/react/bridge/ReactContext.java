// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.cyvabex.core.base.YCore;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

/**
 * The context of one running instance: its native and JS modules, the current activity and the
 * activity events its modules listen to.
 */
public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();
    private CatalystInstanceImpl mCatalystInstance;
    private @Nullable WeakReference<Activity> mCurrentActivity;
    private @Nullable YCore mYCore;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstanceImpl catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    /**
     * The embedder's state of the instance this context belongs to.
     */
    public @Nullable YCore getYCore() {
        return mYCore;
    }

    public void setYCore(@Nullable YCore yCore) {
        mYCore = yCore;
    }

    public CatalystInstanceImpl getCatalystInstance() {
        return mCatalystInstance;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (mCatalystInstance == null) {
            throw new RuntimeException("Trying to invoke JS before CatalystInstance has been set!");
        }
        return mCatalystInstance.getJSModule(jsInterface);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        if (mCatalystInstance == null) {
            throw new RuntimeException("Trying to call native module before CatalystInstance has been set!");
        }
        return mCatalystInstance.getNativeModule(nativeModuleInterface);
    }

    public void runOnJSQueueThread(Runnable runnable) {
        mCatalystInstance.getReactQueueConfiguration().getJSQueueThread().runOnQueue(runnable);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public void onHostResume(@Nullable Activity activity) {
        // Only the activity is recorded here; React Native's onHostResume also calls onHostResume
        // on each registered LifecycleEventListener.
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        // Only the activity is dropped here; React Native's onHostDestroy also calls onHostDestroy
        // on each registered LifecycleEventListener.
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public @Nullable Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void startActivityForResult(Intent intent, int code, Bundle bundle) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new IllegalStateException("No current activity to start " + intent);
        }
        activity.startActivityForResult(intent, code, bundle);
    }

    /**
     * An exception of a native module's work goes to the embedder's error listener, else it is
     * thrown.
     */
    public void handleException(RuntimeException e) {
        YCore core = mYCore;
        if (core == null || core.errorReportListener == null) {
            throw e;
        }
        core.errorReportListener.onReportError(core, e);
    }
}
