package com.cyvabex.core.base;

import com.facebook.react.ReactInstanceManager;

/**
 * Told when a YCore is made for a new manager and when its React context loads or fails.
 */
public interface YLoadContextListener {

    void onYCoreCreated(YCore yCore);

    void onLoadContextSuccess(ReactInstanceManager reactInstanceManager);

    void onLoadContextError(String error);
}
