// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native side of the page's views: the script creates views and sets their children and
 * props here; native code resolves them by tag.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private static final int ROOT_VIEW_TAG_INCREMENT = 10;

    private final UIImplementation mUIImplementation;
    private final EventDispatcher mEventDispatcher;
    private int mNextRootViewTag = 1;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        Map<String, ViewManager> byName = new HashMap<>();
        for (ViewManager viewManager : viewManagers) {
            byName.put(viewManager.getName(), viewManager);
        }
        mUIImplementation = new UIImplementation(reactContext, byName);
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public UIImplementation getUIImplementation() {
        return mUIImplementation;
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    /**
     * Registers a root view and gives it its tag (1, 11, 21 ...), which is also its view id.
     */
    public synchronized int addMeasuredRootView(View rootView) {
        int tag = mNextRootViewTag;
        mNextRootViewTag += ROOT_VIEW_TAG_INCREMENT;
        rootView.setId(tag);
        mUIImplementation.addRootView(rootView, tag);
        return tag;
    }

    public void removeRootView(int rootViewTag) {
        mUIImplementation.removeRootView(rootViewTag);
    }

    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        mUIImplementation.createView(tag, className, rootViewTag, props);
        // This stub dispatches view updates after every call, while React Native dispatches them
        // once when the bridge finishes a batch.
        mUIImplementation.dispatchViewUpdates(-1);
    }

    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) {
        // The className argument is ignored here, while React Native looks up its view manager and
        // throws for an unknown one.
        mUIImplementation.updateView(tag, props);
        mUIImplementation.dispatchViewUpdates(-1);
    }

    @ReactMethod
    public void setChildren(int viewTag, ReadableArray childrenTags) {
        mUIImplementation.setChildren(viewTag, childrenTags);
        mUIImplementation.dispatchViewUpdates(-1);
    }

    public View resolveView(int tag) {
        return mUIImplementation.resolveView(tag);
    }

    public ReactShadowNode resolveShadowNode(int tag) {
        return mUIImplementation.resolveShadowNode(tag);
    }
}
