package com.cyvabex.core.base;

import com.facebook.react.ReactRootView;

/**
 * Told when a root view is attached to an instance (with its index) and when it first shows.
 */
public interface YRootViewListener {

    void onViewAttached(int index, ReactRootView view, YCore core);

    void onViewShown(ReactRootView view);
}
