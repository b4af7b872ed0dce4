/*
 * Builds and rebuilds a ReactInstanceManager for the Beta mode by handing every request to the
 * shared NONONEBUNDLE_UNIT of QReactInstanceManagerWorkerHelper, together with its own
 * BetaJsBundleLoaderWorker. Unlike CustomReactInstanceManagerWorker, it never asks the loader
 * whether the bundle is a one-bundle layout.
 */
package com.lantalio.react.bridge;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.bridge.loader.BetaJsBundleLoaderWorker;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.cyvabex.core.log.Timber;

class BetaReactInstanceManagerWorker implements IReactInstanceManagerWorker {

    /**
     * Created once per worker and reused for both creation and recreation.
     */
    private IJsBundleLoaderWorker mJsBundleLoaderWorker = new BetaJsBundleLoaderWorker();

    public BetaReactInstanceManagerWorker() {

    }

    @Override
    public void createReactInstanceManager(Application application,
        HybridIdConfigure hybridIdConfigure, boolean enableDevMode, Callback callback) {
        Timber.tag("YRN").d("正在创建ReactInstanceManager，模式[Beta]");
        QReactInstanceManagerWorkerHelper.NONONEBUNDLE_UNIT.createReactInstanceManager(application,
                hybridIdConfigure, this, mJsBundleLoaderWorker, enableDevMode, callback);
    }

    @Override
    public void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager,
        Callback callback) {
        Timber.tag("YRN").d("正在重新创建ReactInstanceManager，模式[Beta]");
        // The HybridIdConfigure is read back from the existing manager, so recreation needs no
        // configuration from the caller.
        QReactInstanceManagerWorkerHelper.NONONEBUNDLE_UNIT
            .recreateReactInstanceManager(reactInstanceManager, HybridIdConfigure.getFromManager(reactInstanceManager)
                , mJsBundleLoaderWorker, callback);
    }
}
