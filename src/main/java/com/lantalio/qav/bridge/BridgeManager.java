/*
 * Lazily creates, under a lock, one ReactNativeService proxy and hands that same proxy to every
 * caller.
 */
package com.lantalio.qav.bridge;

import com.lantalio.react.dynamicproxy.DynamicProxyFactory;

/**
 * Holds the React Native service, OpenApiForQAV.
 */
public class BridgeManager {

    private static BridgeManager instance;

    private final ReactNativeService mReactNativeService;

    private BridgeManager() {
        // The proxy is built once along with the manager; the interface's annotation names the
        // class it targets.
        mReactNativeService = DynamicProxyFactory.produce(ReactNativeService.class);
    }

    public static synchronized BridgeManager getInstance() {
        if (instance == null) {
            instance = new BridgeManager();
        }
        return instance;
    }

    public ReactNativeService getReactNativeService() {
        return mReactNativeService;
    }
}
