/*
 * Builds and rebuilds a ReactInstanceManager in Release mode by sending every request to the
 * shared NONONEBUNDLE_UNIT of QReactInstanceManagerWorkerHelper, along with a
 * ReleaseJsBundleLoaderWorker it owns. It differs from the Beta worker only in the loader it
 * passes and the mode named in its log lines.
 */
package com.lantalio.react.bridge;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.bridge.loader.ReleaseJsBundleLoaderWorker;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.cyvabex.core.log.Timber;

/**
 * Release模式下ReactInstanceManager创建器
 */
class ReleaseReactInstanceManagerWorker implements IReactInstanceManagerWorker {

    /**
     * Set once in the constructor and reused, so create and recreate load through the same loader
     * object.
     */
    private IJsBundleLoaderWorker mJsBundleLoaderWorker;

    public ReleaseReactInstanceManagerWorker() {
        mJsBundleLoaderWorker = new ReleaseJsBundleLoaderWorker();
    }

    @Override
    public void createReactInstanceManager(Application application,
        HybridIdConfigure hybridIdConfigure, boolean enableDevMode, Callback callback) {
        Timber.tag("YRN").d("正在创建ReactInstanceManager，模式[Release]");
        QReactInstanceManagerWorkerHelper.NONONEBUNDLE_UNIT.createReactInstanceManager(application,
                hybridIdConfigure, this, mJsBundleLoaderWorker, enableDevMode, callback);
    }

    @Override
    public void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager,
        Callback callback) {
        Timber.tag("YRN").d("正在重新创建ReactInstanceManager，模式[Release]");
        // The configuration comes from the existing manager rather than from the caller.
        QReactInstanceManagerWorkerHelper.NONONEBUNDLE_UNIT.recreateReactInstanceManager(reactInstanceManager, HybridIdConfigure.getFromManager(reactInstanceManager), mJsBundleLoaderWorker, callback);
    }
}
