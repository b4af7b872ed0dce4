/*
 * Builds and rebuilds a ReactInstanceManager in Debug mode, always through the shared
 * ONEBUNDLE_UNIT of QReactInstanceManagerWorkerHelper, with a DevJsBundleLoaderWorker created in
 * the constructor. Of the workers here it is the only one fixed to the one-bundle unit, while the
 * Beta and Release workers are fixed to the non-one-bundle unit.
 */
package com.lantalio.react.bridge;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.bridge.loader.DevJsBundleLoaderWorker;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.cyvabex.core.log.Timber;

/**
 * Debug模式下ReactInstanceManager创建器
 */
class DevReactInstanceManagerWorkder implements IReactInstanceManagerWorker {

    private IJsBundleLoaderWorker mJsBundleLoaderWorker;

    public DevReactInstanceManagerWorkder() {
        mJsBundleLoaderWorker = new DevJsBundleLoaderWorker();
    }

    @Override
    public void createReactInstanceManager(Application application,
        HybridIdConfigure hybridIdConfigure, boolean enableDevMode, Callback callback) {
        Timber.tag("YRN").d("正在创建ReactInstanceManager，模式[Dev]");
        QReactInstanceManagerWorkerHelper.ONEBUNDLE_UNIT.createReactInstanceManager(application,
                 hybridIdConfigure, this, mJsBundleLoaderWorker, enableDevMode, callback);
    }

    @Override
    public void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager,
        Callback callback) {
        Timber.tag("YRN").d("正在重新创建ReactInstanceManager，模式[Dev]");
        // The existing manager supplies its own HybridIdConfigure, so the caller passes only the
        // manager and the callback.
        QReactInstanceManagerWorkerHelper.ONEBUNDLE_UNIT.recreateReactInstanceManager(reactInstanceManager, HybridIdConfigure.getFromManager(reactInstanceManager), mJsBundleLoaderWorker, callback);
    }
}
