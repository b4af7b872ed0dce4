/*
 * Builds or reuses a React Native instance manager for a hybrid id whose JavaScript ships as one
 * bundle holding both shared and business code. createReactInstanceManager reuses a cached Dirty
 * manager with an equal HybridIdConfigure. Otherwise it loads that id's single bundle and builds a
 * manager with global and per-id packages. Because the bundle already contains the business code,
 * a successful context load marks the core Dirty and reports success directly.
 * recreateReactInstanceManager reloads the same bundle into an existing manager by replacing its
 * YCore load listener, and loader failures there mark the manager Error and trigger cache garbage
 * collection.
 */
package com.lantalio.react.bridge.unit;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.bridge.IReactInstanceManagerWorker;
import com.lantalio.react.bridge.QReactInstanceManagerWorkerHelper;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.env.QGlobalEnv;
import com.cyvabex.core.base.YCore;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.base.YLoadContextListener;
import com.cyvabex.core.base.YReactInstanceManagerCreator;
import com.cyvabex.core.cache.YReactCacheManager;
import com.cyvabex.core.log.Timber;

import java.util.List;

/**
 * Counterpart of NonOneBundleWorkerUnit for ids reported as one-bundle, with no second loading
 * stage.
 */
public class OneBundleWorkerUnit extends AbstractReactInstanceManagerWorkerUnit {

    @Override
    public void createReactInstanceManager(final Application app, final HybridIdConfigure hybridIdConf, final IReactInstanceManagerWorker instanceManagerWorker, final IJsBundleLoaderWorker jsBundleLoaderWorker, final boolean fitSystemWindow, final IReactInstanceManagerWorker.Callback callback) {
        // Precondition: only one-bundle ids may reach this unit, or the assertion fails.
        Assertions.assertCondition(jsBundleLoaderWorker.isOneBundle(hybridIdConf));

        final String hybridIdStr = hybridIdConf.hybridId;
        // Only Dirty managers whose QRNInfo holds an equal HybridIdConfigure are reused; a core
        // without an extension is skipped.
        ReactInstanceManager find = YReactCacheManager.getInstance().findReactInstanceManager((instanceManager) -> {
            if (instanceManager.hasYCore()) {
                if (instanceManager.getYCore().instanceState == YInstanceState.Dirty) {
                    return instanceManager.getYCore().getExt() != null && (hybridIdConf.equals(instanceManager.getYCore().getExt(QRNInfo.class).hybridIdConf));
                }
            }
            return false;
        });

        if (find != null) {
            Timber.tag("YRN").d("从内存中找到已缓存业务Js的ReactInstanceManager，上次使用时间: %s", find.getYCore().lastUsedTime);
            // The reuse time is stored so the next cache hit logs it.
            find.getYCore().lastUsedTime = System.currentTimeMillis();
            callback.onSuccess(find);
        } else if (isNeedCreateCommonJsBundle(hybridIdStr, callback)) {
            // Unlike the common-bundle loader, this loader takes the hybrid config, because the
            // single bundle is specific to this id.
            jsBundleLoaderWorker.createOneJsBundleLoader(app, hybridIdConf, new IJsBundleLoaderWorker.Callback() {
                @Override
                public void onSuccess(JavaScriptExecutor.Factory factory, JSBundleLoader oneJsBundleLoader) {
                    YReactInstanceManagerCreator.Builder builder = YReactInstanceManagerCreator
                            .newBuilder()
                            .app(app)
                            .jsBundlerLoader(oneJsBundleLoader)
                            .loadContextListener(new YLoadContextListener() {
                                @Override
                                public void onYCoreCreated(YCore yCore) {
                                    QRNInfo info = new QRNInfo();
                                    info.hybridIdConf = hybridIdConf;
                                    info.setFitSystemWindow(fitSystemWindow);
                                    // The QRNInfo attached here is what the cache lookup above
                                    // compares against.
                                    yCore.setExt(info);
                                }

                                @Override
                                public void onLoadContextSuccess(ReactInstanceManager reactInstanceManager) {
                                    Timber.tag("YRN").d("onLoadContextSuccess");

                                    YCore yCore = reactInstanceManager.getYCore();
                                    // The core is marked Dirty right after the context loads,
                                    // since the one bundle already includes the business code.
                                    yCore.instanceState = YInstanceState.Dirty;
                                    yCore.lastUsedTime = System.currentTimeMillis();
                                    QRNInfo info = yCore.getExt(QRNInfo.class);
                                    // The worker is stored on QRNInfo without a null check, unlike
                                    // the split path, which sets it only when non-null.
                                    info.reactInstanceManagerWorker = instanceManagerWorker;

                                    // The callback fires before loadSuccessAndReset, matching the
                                    // order on the error path.
                                    callback.onSuccess(reactInstanceManager);
                                    OneBundleWorkerUnit.this.loadSuccessAndReset(hybridIdStr, reactInstanceManager);
                                }

                                @Override
                                public void onLoadContextError(String error) {
                                    Timber.tag("YRN").d("onLoadContextError, msg: %s", error);
                                    callback.onError(error);
                                    // Reports the error first, then resets through
                                    // loadErrorAndReset with the same id string used for the gate.
                                    OneBundleWorkerUnit.this.loadErrorAndReset(hybridIdStr, error);
                                }
                            })
                            .devSupportInterface(QReactInstanceManagerWorkerHelper.createDevSupportInterface())
                            .errorReportListener(QReactInstanceManagerWorkerHelper.createErrorReportListener())
                            .patch(QReactInstanceManagerWorkerHelper.createYPatch(true))
                            .performenceReportListener(QReactInstanceManagerWorkerHelper.createPerformenceListener())
                            .useDeveloperSupport(QGlobalEnv.getInstance().isNativeDebug())
                            .jsExecutorFactory(factory);

                    List<ReactPackage> reactPackages = QRNRuntime.getInstance().getQRNConfigure().getGlobalReactPackage();
                    // Global packages are added before any packages registered for this hybrid id.
                    for (ReactPackage reactPackage : reactPackages) builder.addPackage(reactPackage);

                    List<ReactPackage> businessReactPackages = QRNRuntime.getInstance().getQRNConfigure().getReactPackageByHybridId(hybridIdConf.hybridId);
                    if (businessReactPackages != null) {
                        for (ReactPackage businessReactPackage : businessReactPackages) {
                            builder.addPackage(businessReactPackage);
                        }
                    } else {
                        // Without business packages for the id, the cache filter accepts only
                        // managers in the Ready state.
                        builder.cacheFilter((reactInstanceManager) -> reactInstanceManager.hasYCore() && reactInstanceManager.getYCore().instanceState == YInstanceState.Ready);
                    }

                    // The result of create() is unused; success or failure comes back through the
                    // listener above.
                    builder.create();
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                    // There is no manager yet, so nothing is marked Error here; only the callback
                    // and the reset run.
                    loadErrorAndReset(hybridIdStr, message);
                }
            });
        }
    }

    @Override
    public void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager, HybridIdConfigure hybridIdConf, IJsBundleLoaderWorker jsBundleLoaderWorker, IReactInstanceManagerWorker.Callback callback) {
        if (hybridIdConf == null) {
            // A null config is reported through the callback instead of being thrown.
            callback.onError("HybridId is null!");
        } else {
            Assertions.assertCondition(jsBundleLoaderWorker.isOneBundle(hybridIdConf));

            // Both a live React context, used as the loader's argument, and a YCore, whose
            // listener is replaced below, are required.
            if (reactInstanceManager == null || reactInstanceManager.getCurrentReactContext() == null || !reactInstanceManager.hasYCore()) {
                callback.onError("Manager or yCore is null!");
                return;
            }

            final YCore core = reactInstanceManager.getYCore();
            jsBundleLoaderWorker.createOneJsBundleLoader(reactInstanceManager.getCurrentReactContext(), hybridIdConf, new IJsBundleLoaderWorker.Callback() {
                @Override
                public void onSuccess(JavaScriptExecutor.Factory factory, JSBundleLoader oneJsBundleLoader) {
                    // Swapping the core's listener redirects the next context load here.
                    // onYCoreCreated is empty, so QRNInfo is not replaced.
                    core.loadContextListener = new YLoadContextListener() {
                        @Override
                        public void onYCoreCreated(YCore yCore) {

                        }

                        @Override
                        public void onLoadContextSuccess(ReactInstanceManager reactInstanceManager) {
                            YCore yCore = reactInstanceManager.getYCore();
                            // Only the state and lastUsedTime are refreshed; the worker stored in
                            // QRNInfo is left as it was.
                            yCore.instanceState = YInstanceState.Dirty;
                            yCore.lastUsedTime = System.currentTimeMillis();
                            callback.onSuccess(reactInstanceManager);
                        }

                        @Override
                        public void onLoadContextError(String msg) {
                            callback.onError(msg);
                        }
                    };
                    // Rebuilds the context from the single bundle, and the listener just set
                    // receives the outcome.
                    reactInstanceManager.createReactContextInBackground(factory, oneJsBundleLoader);
                }

                @Override
                public void onError(String message) {
                    // The manager is marked Error and cache garbage collection is requested before
                    // the failure is reported.
                    reactInstanceManager.getYCore().instanceState = YInstanceState.Error;
                    YReactCacheManager.getInstance().garbageCollectionIfNeed();
                    callback.onError(message);
                }
            });
        }
    }
}
