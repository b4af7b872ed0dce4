/*
 * Registers a JS view group named AndroidRefreshableView whose instances are each a
 * RefreshableRecyclerView, and forwards to that view the one prop declared here.
 */
package com.lantalio.react.views.recyclerview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The pull-to-refresh list: a RefreshControl above a recycler view whose last item may hold a
 * LoadControl.
 */
public class RefreshableViewManager extends ViewGroupManager<RefreshableRecyclerView> {

    public static final String REACT_CLASS = "AndroidRefreshableView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RefreshableRecyclerView createViewInstance(ThemedReactContext reactContext) {
        return new RefreshableRecyclerView(reactContext);
    }

    /**
     * Because of this default, removing the prop in JS lets the list scroll during a refresh
     * again.
     */
    @ReactProp(name = "scrollableDuringRefreshing", defaultBoolean = true)
    public void setScrollableDuringRefreshing(RefreshableRecyclerView view, boolean scrollable) {
        view.setScrollableDuringRefreshing(scrollable);
    }
}
