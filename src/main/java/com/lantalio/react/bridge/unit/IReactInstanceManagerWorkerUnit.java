/*
 * Declares the two steps a bundle-splitting strategy implements: building a new
 * ReactInstanceManager for a hybrid id, and reloading an existing one. Both steps report their
 * result through IReactInstanceManagerWorker.Callback rather than through a return value.
 */
package com.lantalio.react.bridge.unit;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.bridge.IReactInstanceManagerWorker;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.devsupport.HybridIdConfigure;

/**
 * Builds or reloads a ReactInstanceManager for one way of splitting the JS bundles.
 */
public interface IReactInstanceManagerWorkerUnit {

    void createReactInstanceManager(Application app, HybridIdConfigure hybridIdConf,
                                    IReactInstanceManagerWorker instanceManagerWorker,
                                    IJsBundleLoaderWorker jsBundleLoaderWorker, boolean fitSystemWindow,
                                    IReactInstanceManagerWorker.Callback callback);

    /**
     * Takes the existing manager and needs neither an Application nor the fitSystemWindow flag.
     */
    void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager, HybridIdConfigure hybridIdConf,
                                      IJsBundleLoaderWorker jsBundleLoaderWorker,
                                      IReactInstanceManagerWorker.Callback callback);
}
