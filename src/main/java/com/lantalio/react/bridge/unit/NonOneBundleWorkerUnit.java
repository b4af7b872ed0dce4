/*
 * Builds or reuses a React Native instance manager for a hybrid id whose JavaScript is split into
 * a shared common bundle and a separate business bundle. createReactInstanceManager first searches
 * the shared cache for a Dirty manager that already holds this id's config. If none is found, it
 * loads the common bundle and builds a manager with global and per-id packages. Once that context
 * is up, it loads the business bundle into the same catalyst instance.
 * recreateReactInstanceManager reruns the two-stage load on an existing manager by replacing its
 * YCore load listener. A successful business load marks the core Dirty with a fresh lastUsedTime,
 * while loader failures on an existing manager mark it Error and prompt cache garbage collection.
 */
package com.lantalio.react.bridge.unit;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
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
 * Serves only hybrid ids that the loader worker reports as not one-bundle; OneBundleWorkerUnit
 * serves the one-bundle case.
 */
public class NonOneBundleWorkerUnit extends AbstractReactInstanceManagerWorkerUnit {

    @Override
    public void createReactInstanceManager(final Application app, final HybridIdConfigure hybridIdConf, final IReactInstanceManagerWorker instanceManagerWorker, final IJsBundleLoaderWorker jsBundleLoaderWorker, final boolean fitSystemWindow, final IReactInstanceManagerWorker.Callback callback) {
        // Precondition: callers must route only non-one-bundle ids here, or the assertion fails.
        Assertions.assertCondition(!jsBundleLoaderWorker.isOneBundle(hybridIdConf));

        final String hybridIdStr = hybridIdConf.hybridId;
        // The cache search accepts only managers whose YCore is Dirty, meaning the business bundle
        // is loaded, and whose QRNInfo carries an equal HybridIdConfigure. A Ready or Error
        // instance, or one built for another id, is not reused here.
        ReactInstanceManager find = YReactCacheManager.getInstance().findReactInstanceManager((instanceManager) -> {
            if (instanceManager.hasYCore()) {
                if (instanceManager.getYCore().instanceState == YInstanceState.Dirty) {
                    // getExt() is checked for null first, so a core with no extension attached is
                    // skipped.
                    return instanceManager.getYCore().getExt() != null && (hybridIdConf.equals(instanceManager.getYCore().getExt(QRNInfo.class).hybridIdConf));
                }
            }
            return false;
        });

        if (find != null) {
            Timber.tag("YRN").d("从内存中找到已缓存业务Js的ReactInstanceManager，上次使用时间: %s", find.getYCore().lastUsedTime);
            // Refreshing lastUsedTime on a hit records this reuse, so the next hit logs this time.
            find.getYCore().lastUsedTime = System.currentTimeMillis();
            callback.onSuccess(find);
        } else if (isNeedCreateCommonJsBundle(hybridIdStr, callback)) {
            // Stage one loads the shared common bundle; the business bundle is loaded only after
            // the context built from it succeeds.
            jsBundleLoaderWorker.createCommonJsBundleLoader(app, new IJsBundleLoaderWorker.Callback() {
                @Override
                public void onSuccess(JavaScriptExecutor.Factory factory, JSBundleLoader jsBundleLoader) {
                    YReactInstanceManagerCreator.Builder builder = YReactInstanceManagerCreator
                            .newBuilder()
                            .app(app)
                            .jsBundlerLoader(jsBundleLoader)
                            .loadContextListener(new YLoadContextListener() {
                                @Override
                                public void onYCoreCreated(YCore yCore) {
                                    // Attaching QRNInfo when the core is created is what later
                                    // lets the cache lookup above match this manager by its
                                    // HybridIdConfigure.
                                    QRNInfo info = new QRNInfo();
                                    info.hybridIdConf = hybridIdConf;
                                    info.setFitSystemWindow(fitSystemWindow);
                                    yCore.setExt(info);
                                }

                                @Override
                                public void onLoadContextSuccess(ReactInstanceManager reactInstanceManager) {
                                    Timber.tag("YRN").d("onLoadContextSuccess");
                                    // Stage two starts here. The caller's callback is invoked from
                                    // loadBusinessJsBundle rather than from this listener, and
                                    // that is also where the worker is recorded on QRNInfo.
                                    loadBusinessJsBundle(hybridIdConf, reactInstanceManager, jsBundleLoaderWorker, instanceManagerWorker, callback);
                                    NonOneBundleWorkerUnit.this.loadSuccessAndReset(hybridIdStr, reactInstanceManager);
                                }

                                @Override
                                public void onLoadContextError(String error) {
                                    Timber.tag("YRN").d("onLoadContextError, msg: %s", error);
                                    // The error is reported before loadErrorAndReset, the same
                                    // order used on the loader-error path below.
                                    callback.onError(error);
                                    NonOneBundleWorkerUnit.this.loadErrorAndReset(hybridIdStr, error);
                                }
                            })
                            .devSupportInterface(QReactInstanceManagerWorkerHelper.createDevSupportInterface())
                            .errorReportListener(QReactInstanceManagerWorkerHelper.createErrorReportListener())
                            .patch(QReactInstanceManagerWorkerHelper.createYPatch(false))
                            .performenceReportListener(QReactInstanceManagerWorkerHelper.createPerformenceListener())
                            .useDeveloperSupport(QGlobalEnv.getInstance().isNativeDebug())
                            .jsExecutorFactory(factory);

                    // Global packages are added first, then any packages registered for this
                    // hybrid id.
                    List<ReactPackage> reactPackages = QRNRuntime.getInstance().getQRNConfigure().getGlobalReactPackage();
                    for (ReactPackage reactPackage : reactPackages) builder.addPackage(reactPackage);

                    List<ReactPackage> businessReactPackages = QRNRuntime.getInstance().getQRNConfigure().getReactPackageByHybridId(hybridIdConf.hybridId);
                    if (businessReactPackages != null) {
                        for (ReactPackage businessReactPackage : businessReactPackages) {
                            builder.addPackage(businessReactPackage);
                        }
                    } else {
                        // When no business packages are registered for the id, a cache filter is
                        // set that accepts only managers in the Ready state.
                        builder.cacheFilter((reactInstanceManager) -> reactInstanceManager.hasYCore() && reactInstanceManager.getYCore().instanceState == YInstanceState.Ready);
                    }

                    // The return value of create() is not used; the outcome arrives through the
                    // load-context listener set above.
                    builder.create();
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                    // A common-bundle failure here leaves no manager to mark, so only the callback
                    // and loadErrorAndReset run.
                    loadErrorAndReset(hybridIdStr, message);
                }
            });
        }
    }

    @Override
    public void recreateReactInstanceManager(ReactInstanceManager reactInstanceManager, HybridIdConfigure hybridIdConf, IJsBundleLoaderWorker jsBundleLoaderWorker, IReactInstanceManagerWorker.Callback callback) {
        // A null config is reported through the callback rather than thrown.
        if (hybridIdConf == null) {
            callback.onError("HybridId is null!");
        } else {
            Assertions.assertCondition(!jsBundleLoaderWorker.isOneBundle(hybridIdConf));

            // The existing manager needs a live React context, which is passed to the loader, and
            // a YCore, whose listener is replaced below.
            if (reactInstanceManager == null || reactInstanceManager.getCurrentReactContext() == null || !reactInstanceManager.hasYCore()) {
                callback.onError("Manager or yCore is null!");
                return;
            }

            final YCore core = reactInstanceManager.getYCore();
            jsBundleLoaderWorker.createCommonJsBundleLoader(reactInstanceManager.getCurrentReactContext(), new IJsBundleLoaderWorker.Callback() {
                @Override
                public void onSuccess(JavaScriptExecutor.Factory factory, JSBundleLoader commonJsBundleLoader) {
                    // Replacing the core's load listener routes the next context load into stage
                    // two. onYCoreCreated is left empty, so no new QRNInfo is attached on this
                    // path.
                    core.loadContextListener = new YLoadContextListener() {
                        @Override
                        public void onYCoreCreated(YCore yCore) {

                        }

                        @Override
                        public void onLoadContextSuccess(ReactInstanceManager reactInstanceManager) {
                            // Passing a null worker makes loadBusinessJsBundle leave the worker
                            // already stored in QRNInfo unchanged.
                            loadBusinessJsBundle(hybridIdConf, reactInstanceManager, jsBundleLoaderWorker, null, callback);
                        }

                        @Override
                        public void onLoadContextError(String msg) {
                            callback.onError(msg);
                        }
                    };
                    // This rebuilds the context from the common bundle, and the listener set just
                    // above receives the result.
                    reactInstanceManager.createReactContextInBackground(factory, commonJsBundleLoader);
                }

                @Override
                public void onError(String message) {
                    // The core is marked Error and the cache is asked to collect if needed, both
                    // before the error is reported.
                    reactInstanceManager.getYCore().instanceState = YInstanceState.Error;
                    YReactCacheManager.getInstance().garbageCollectionIfNeed();
                    callback.onError(message);
                }
            });
        }
    }

    /**
     * Loads the business bundle into the catalyst instance already running the common bundle. It
     * then marks the core Dirty, which is the state the cache lookup in createReactInstanceManager
     * requires for reuse.
     */
    private void loadBusinessJsBundle(final HybridIdConfigure hybridIdConf,
                                      final ReactInstanceManager reactInstanceManager,
                                      final IJsBundleLoaderWorker jsBundleLoaderWorker,
                                      final IReactInstanceManagerWorker instanceManagerWorker,
                                      final IReactInstanceManagerWorker.Callback callback) {
        jsBundleLoaderWorker.createBizJsBundleLoader(hybridIdConf, new IJsBundleLoaderWorker.Callback() {
            @Override
            public void onSuccess(JavaScriptExecutor.Factory factory, JSBundleLoader bizJsBundleLoader) {
                // The script can only be loaded into an existing catalyst instance, so both the
                // current context and its catalyst must be present.
                if (reactInstanceManager.getCurrentReactContext() != null && reactInstanceManager.getCurrentReactContext().getCatalystInstance() != null) {
                    // The cast is needed because loadScript takes the implementation type.
                    bizJsBundleLoader.loadScript((CatalystInstanceImpl) reactInstanceManager.getCurrentReactContext().getCatalystInstance());
                    reactInstanceManager.disptachMeasuredRootViewAttachToInstanceEvent();

                    YCore yCore = reactInstanceManager.getYCore();
                    yCore.lastUsedTime = System.currentTimeMillis();
                    // Dirty marks the instance as carrying this id's business code.
                    yCore.instanceState = YInstanceState.Dirty;
                    QRNInfo info = yCore.getExt(QRNInfo.class);

                    // recreateReactInstanceManager passes null here, which keeps whatever worker
                    // QRNInfo already held.
                    if (instanceManagerWorker != null) {
                        info.reactInstanceManagerWorker = instanceManagerWorker;
                    }

                    callback.onSuccess(reactInstanceManager);
                }
            }

            @Override
            public void onError(String message) {
                // A business-bundle failure marks the manager Error and lets the cache collect it
                // if needed before the error is reported.
                reactInstanceManager.getYCore().instanceState = YInstanceState.Error;
                YReactCacheManager.getInstance().garbageCollectionIfNeed();
                callback.onError(message);
            }
        });
    }
}
