/*
 * Builds a ReactInstanceManager, or reuses a cached one, from settings gathered by a fluent
 * Builder. create() first checks that the app, bundle loader and load-context listener are set.
 * When a cache filter was given, it then asks the shared YReactCacheManager for a match. A hit
 * gets its YCore refreshed with the new listeners and patch and is reported at once through
 * onLoadContextSuccess. A miss gets a fresh YCore, reports onYCoreCreated, builds a new manager
 * and starts loading its React context in the background.
 */
package com.cyvabex.core.base;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.shell.MainReactPackage;
import com.cyvabex.core.cache.YReactCacheManager;
import com.cyvabex.core.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Creator that helps create the ReactInstanceManager.
 */

public final class YReactInstanceManagerCreator {

    /**
     * Each call returns a fresh Builder whose fields all start null or false, so settings never
     * carry over between builders.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Every setter returns this for chaining. Only app, jsBundleLoader and loadContextListener are
     * checked at create time; the rest are passed on as they are, null included.
     */
    public static final class Builder {
        private Application app;
        private JSBundleLoader jsBundleLoader;
        /**
         * Created on the first addPackage call and left null otherwise; newReactInstanceManager
         * treats null the same as an empty list.
         */
        private List<ReactPackage> reactPackages;
        private YErrorReportListener errorReportListener;
        private YPerformenceReportListener performenceReportListener;
        private YLoadContextListener loadContextListener;
        private YRootViewListener rootViewListener;
        private YDevSupportInterface devSupportInterface;
        private YPatch patch;
        private boolean useDeveloperSupport;
        /**
         * When null, the cache is never consulted and a new manager is always built.
         */
        private YReactCacheManager.CacheFilter cacheFilter;
        private JavaScriptExecutor.Factory jsExecutorFactory;

        private Builder() {
        }

        public Builder app(Application app) {
            this.app = app;
            return this;
        }

        public Builder jsBundlerLoader(JSBundleLoader jsbundleLoader) {
            this.jsBundleLoader = jsbundleLoader;
            return this;
        }

        /**
         * Packages keep call order and are not de-duplicated; they are registered after
         * MainReactPackage.
         */
        public Builder addPackage(ReactPackage reactPackage) {
            if (reactPackages == null) {
                reactPackages = new ArrayList<>();
            }
            reactPackages.add(reactPackage);
            return this;
        }

        public Builder errorReportListener(YErrorReportListener errorReportListener) {
            this.errorReportListener = errorReportListener;
            return this;
        }

        public Builder performenceReportListener(YPerformenceReportListener performenceReportListener) {
            this.performenceReportListener = performenceReportListener;
            return this;
        }

        public Builder loadContextListener(YLoadContextListener loadContextListener) {
            this.loadContextListener = loadContextListener;
            return this;
        }

        public Builder rootViewListener(YRootViewListener rootViewListener) {
            this.rootViewListener = rootViewListener;
            return this;
        }

        public Builder devSupportInterface(YDevSupportInterface devSupportInterface) {
            this.devSupportInterface = devSupportInterface;
            return this;
        }

        public Builder useDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder patch(YPatch patch) {
            this.patch = patch;
            return this;
        }

        public Builder cacheFilter(YReactCacheManager.CacheFilter filter) {
            this.cacheFilter = filter;
            return this;
        }

        public Builder jsExecutorFactory(JavaScriptExecutor.Factory factory) {
            jsExecutorFactory = factory;
            return this;
        }

        /**
         * Returns nothing, so the caller learns the outcome only through the load-context
         * listener.
         */
        public void create() {
            createOrUseCachedReactInstanceManager(this);
        }
    }

    /**
     * 从缓存中找一个符合条件的ReactInstanceManager，没找到或 cacheFilter == null 的话新建一个
     */
    private static void createOrUseCachedReactInstanceManager(Builder builder) {
        // Assertions.assertNotNull throws on the first null, before any cache lookup or YCore is
        // made.
        Assertions.assertNotNull(builder.app, "Create reactInstanceManager but application is null.");
        Assertions.assertNotNull(builder.jsBundleLoader, "Create reactInstanceManager but jsBundleLoader is null.");
        Assertions.assertNotNull(builder.loadContextListener, "Create loadContextListener but jsBundleLoader is null.");

        ReactInstanceManager reactInstanceManager = null;
        if (builder.cacheFilter != null) {
            // cacheFilter != null 从缓存中找找
            reactInstanceManager = YReactCacheManager.getInstance()
                    .findReactInstanceManager(builder.cacheFilter);
        }

        // On a hit only the YCore is refreshed; this builder's packages, developer-support flag,
        // executor factory and bundle loader are not applied to the cached manager.
        if (reactInstanceManager != null) {
            // 从内存中找到了ReactInstanceManager，使用内存中的ReactInstanceManager
            Timber.tag("YRN").d("从内存中找到已缓存框架Js的ReactInstanceManager，上次使用时间: %s", reactInstanceManager.getYCore().lastUsedTime);
            // The error, performance, root-view and dev-support listeners and the patch are
            // overwritten even when null, and lastUsedTime is stamped with the current time.
            reactInstanceManager.setYCore(processYCore(reactInstanceManager.getYCore(),
                    builder.errorReportListener,
                    builder.performenceReportListener,
                    builder.loadContextListener,
                    builder.rootViewListener,
                    builder.devSupportInterface,
                    builder.patch));

            // Runs synchronously on the caller's thread and calls the builder's listener directly,
            // not the wrapper that processYCore installed in the YCore.
            builder.loadContextListener.onLoadContextSuccess(reactInstanceManager);
        } else {
            // 内存中没找到，新建ReactInstanceManager
            YCore newCore = processYCore(null,
                    builder.errorReportListener,
                    builder.performenceReportListener,
                    builder.loadContextListener,
                    builder.rootViewListener,
                    builder.devSupportInterface,
                    builder.patch);
            // 创建前先回调onYCoreCreated
            builder.loadContextListener.onYCoreCreated(newCore);

            // The YCore is attached at build time, so its listeners are in place before the
            // background load begins.
            reactInstanceManager = newReactInstanceManager(newCore, builder.app, builder.reactPackages, builder.useDeveloperSupport);
            // The executor factory and bundle loader are used only on this new-manager path.
            reactInstanceManager.createReactContextInBackground(builder.jsExecutorFactory, builder.jsBundleLoader);
        }
    }

    /**
     * MainReactPackage is always registered first, then the caller's packages; the bundle asset
     * name, main module name and initial lifecycle state are fixed.
     */
    private static ReactInstanceManager newReactInstanceManager(YCore yCore,
                                                                Application application,
                                                                List<ReactPackage> packages,
                                                                boolean useDeveloperSupport) {
        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(application)
                .setYCore(yCore)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index")
                .setUseDeveloperSupport(useDeveloperSupport)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackage(new MainReactPackage());

        if (packages != null && !packages.isEmpty()) {
            for (ReactPackage reactPackage : packages) {
                builder.addPackage(reactPackage);
            }
        }

        return builder.build();
    }


    /**
     * Fills a YCore, creating one when yCore is null, and stamps lastUsedTime, which the cache
     * manager compares to pick the oldest idle manager for eviction.
     */
    private static YCore processYCore(YCore yCore,
                                      YErrorReportListener errorReportListener,
                                      YPerformenceReportListener performenceReportListener,
                                      YLoadContextListener loadContextListener,
                                      YRootViewListener rootViewListener,
                                      YDevSupportInterface devSupportInterface,
                                      YPatch patch) {

        if (yCore == null) {
            // 新建ReactInstanceManager时，先新建一个YCore
            yCore = new YCore();
        }
        yCore.errorReportListener = errorReportListener;
        yCore.performenceReportListener = performenceReportListener;
        yCore.rootViewListener = rootViewListener;
        yCore.devSupportInterface = devSupportInterface;
        yCore.yPatch = patch;
        yCore.lastUsedTime = System.currentTimeMillis();
        // A null listener leaves the YCore's earlier load-context listener in place, unlike the
        // other fields, which are always overwritten.
        if (loadContextListener != null) {
            final YLoadContextListener finalLoadContextListener = loadContextListener;
            // The wrapper forwards each callback unchanged, except that a successful load first
            // refreshes the manager's lastUsedTime so it counts as recently used.
            yCore.loadContextListener = new YLoadContextListener() {
                @Override
                public void onYCoreCreated(YCore yCore1) {
                    finalLoadContextListener.onYCoreCreated(yCore1);
                }

                @Override
                public void onLoadContextSuccess(ReactInstanceManager manager) {
                    manager.getYCore().lastUsedTime = System.currentTimeMillis();
                    finalLoadContextListener.onLoadContextSuccess(manager);
                }

                @Override
                public void onLoadContextError(String errorMsg) {
                    finalLoadContextListener.onLoadContextError(errorMsg);
                }
            };
        }
        return yCore;
    }
}
