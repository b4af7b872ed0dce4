/*
 * Builds and rebuilds a ReactInstanceManager with a caller-supplied bundle loader, choosing per
 * request between the one-bundle and non-one-bundle units of QReactInstanceManagerWorkerHelper.
 * The choice comes from the loader's isOneBundle answer for the given HybridIdConfigure, so the
 * same loader drives both the unit selection and the actual loading.
 */
package com.lantalio.react.bridge;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.bridge.unit.IReactInstanceManagerWorkerUnit;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.cyvabex.core.log.Timber;

public class CustomReactInstanceManagerWorker implements IReactInstanceManagerWorker {

    private IJsBundleLoaderWorker mJsBundleLoaderWorker;

    public CustomReactInstanceManagerWorker(IJsBundleLoaderWorker jsBundleLoaderWorker) {
        // Fails immediately on a null loader, since every later call dereferences it.
        mJsBundleLoaderWorker = Assertions.assertNotNull(jsBundleLoaderWorker);
    }

    @Override
    public void createReactInstanceManager(Application application,
        HybridIdConfigure hybridIdConfigure, boolean enableDevMode, Callback callback) {
        Timber.tag("YRN").d("正在创建ReactInstanceManager，模式[Custom]");
        getUnit(hybridIdConfigure)
            .createReactInstanceManager(application, hybridIdConfigure, this,
                mJsBundleLoaderWorker, enableDevMode, callback);
    }

    @Override
    public void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager,
        Callback callback) {
        Timber.tag("YRN").d("正在重新创建ReactInstanceManager，模式[Custom]");
        // Recreation has no configuration argument, so it is recovered from the manager and then
        // used both to pick the unit and for the rebuild.
        HybridIdConfigure hybridIdConfigure = HybridIdConfigure.getFromManager(reactInstanceManager);
        getUnit(hybridIdConfigure).recreateReactInstanceManager(reactInstanceManager, hybridIdConfigure, mJsBundleLoaderWorker, callback);
    }

    private IReactInstanceManagerWorkerUnit getUnit(HybridIdConfigure hybridIdConfigure) {
        return mJsBundleLoaderWorker.isOneBundle(hybridIdConfigure) ?
            QReactInstanceManagerWorkerHelper.ONEBUNDLE_UNIT :
            QReactInstanceManagerWorkerHelper.NONONEBUNDLE_UNIT;
    }
}
