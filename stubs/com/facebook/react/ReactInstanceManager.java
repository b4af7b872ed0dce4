// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.devsupport.DisabledDevSupportManager;
import com.facebook.react.devsupport.ReactInstanceDevCommandsHandler;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.AppRegistry;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.cyvabex.core.base.YCore;
import com.cyvabex.core.base.YDevSupportInterface;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.cache.YReactCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Builds the React context of a page from its packages and bundle, attaches root views to it and
 * follows the host activity's lifecycle.
 */
public class ReactInstanceManager {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Application mApplication;
        private YCore mYCore;
        private String mBundleAssetName;
        private String mJSMainModuleName;
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState;
        private final List<ReactPackage> mPackages = new ArrayList<>();

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setYCore(YCore yCore) {
            mYCore = yCore;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            mBundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            mJSMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        /**
         * Only the application and initial lifecycle state are checked; React Native's builder
         * also refuses to build when developer support is off and no bundle is given.
         */
        public ReactInstanceManager build() {
            if (mApplication == null) {
                throw new IllegalStateException("Application property has not been set with this builder");
            }
            if (mInitialLifecycleState == null) {
                throw new IllegalStateException("Initial lifecycle state was not set");
            }
            return new ReactInstanceManager(this);
        }
    }

    private final Application mApplication;
    private @Nullable YCore mYCore;
    private final List<ReactPackage> mPackages;
    private final String mBundleAssetName;
    private final DevSupportManager mDevSupportManager;
    private final List<ReactRootView> mAttachedRootViews = Collections.synchronizedList(new ArrayList<ReactRootView>());
    private LifecycleState mLifecycleState;
    private volatile @Nullable ReactContext mCurrentReactContext;
    private @Nullable JavaScriptExecutor mJavaScriptExecutor;
    private volatile boolean mHasStartedCreatingInitialContext;
    private volatile long mContextStartTime;
    private @Nullable Activity mCurrentActivity;
    private @Nullable DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        mApplication = builder.mApplication;
        mPackages = builder.mPackages;
        mBundleAssetName = builder.mBundleAssetName;
        mLifecycleState = builder.mInitialLifecycleState;
        mYCore = builder.mYCore;
        YDevSupportInterface devSupportInterface = mYCore == null ? null : mYCore.devSupportInterface;
        mDevSupportManager = devSupportInterface != null && devSupportInterface.hasCustomDevManager()
                ? devSupportInterface.createDevSupportManager(this, mApplication, new ReactInstanceDevCommandsHandler() {
                }, builder.mJSMainModuleName, builder.mUseDeveloperSupport, null)
                : new DisabledDevSupportManager();
    }

    /**
     * The embedder's state and hooks of this instance.
     */
    public YCore getYCore() {
        return mYCore;
    }

    public void setYCore(YCore yCore) {
        mYCore = yCore;
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.setYCore(yCore);
        }
    }

    public boolean hasYCore() {
        return mYCore != null;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Starts with the bundle from the app's assets named by the builder.
     */
    public void createReactContextInBackground() {
        createReactContextInBackground(null,
                JSBundleLoader.createAssetLoader(mApplication, "assets://" + mBundleAssetName));
    }

    /**
     * Builds a new context from the packages and the given bundle, replacing the current one. The
     * executor (if a factory is given) is made off the UI thread; the context is set up on it.
     */
    public void createReactContextInBackground(@Nullable final JavaScriptExecutor.Factory jsExecutorFactory,
                                               final JSBundleLoader jsBundleLoader) {
        // The context, its modules and the script load are built on the UI thread, with or without
        // a factory; React Native builds the context on a background thread.
        mHasStartedCreatingInitialContext = true;
        mContextStartTime = System.currentTimeMillis();
        if (jsExecutorFactory == null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpNewContext(null, jsBundleLoader);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JavaScriptExecutor executor = jsExecutorFactory.create();
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpNewContext(executor, jsBundleLoader);
                        }
                    });
                } catch (final Exception e) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onContextError(e);
                        }
                    });
                }
            }
        }, "create_react_context").start();
    }

    /**
     * The embedder's hooks: root views wait for the page's bundle if its patch says so; the
     * instance becomes Ready and cached, then the load listener hears of it.
     */
    private void setUpNewContext(@Nullable JavaScriptExecutor executor, JSBundleLoader jsBundleLoader) {
        tearDownReactContext();
        mJavaScriptExecutor = executor;
        ReactApplicationContext reactContext;
        try {
            reactContext = createReactContext(jsBundleLoader);
        } catch (RuntimeException e) {
            onContextError(e);
            return;
        }
        mCurrentReactContext = reactContext;
        if (mLifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostResume(mCurrentActivity);
        }
        YCore core = mYCore;
        if (core == null || core.yPatch == null || !core.yPatch.shouleInterceptMeasuredRootViewToInstanceWhenReactContextSetup()) {
            synchronized (mAttachedRootViews) {
                for (ReactRootView rootView : mAttachedRootViews) {
                    attachMeasuredRootViewToInstance(rootView, reactContext);
                }
            }
        }
        if (core != null) {
            core.instanceState = YInstanceState.Ready;
            YReactCacheManager.getInstance().cacheReactInstanceManager(this);
            if (core.loadContextListener != null) {
                core.loadContextListener.onLoadContextSuccess(this);
            }
        }
    }

    private void onContextError(Exception e) {
        YCore core = mYCore;
        if (core == null) {
            throw new RuntimeException(e);
        }
        if (core.errorReportListener != null) {
            core.errorReportListener.onReportError(core, e);
        }
        if (core.loadContextListener != null) {
            core.loadContextListener.onLoadContextError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private ReactApplicationContext createReactContext(JSBundleLoader jsBundleLoader) {
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        reactContext.setYCore(mYCore);
        List<NativeModule> nativeModules = new ArrayList<>();
        List<Class<? extends JavaScriptModule>> jsModules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        jsModules.add(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        jsModules.add(RCTEventEmitter.class);
        jsModules.add(AppRegistry.class);
        for (ReactPackage reactPackage : mPackages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            jsModules.addAll(reactPackage.createJSModules());
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        nativeModules.add(new UIManagerModule(reactContext, viewManagers));
        CatalystInstanceImpl catalystInstance = new CatalystInstanceImpl(reactContext, nativeModules, jsModules);
        reactContext.initializeWithInstance(catalystInstance);
        for (NativeModule module : nativeModules) {
            module.initialize();
        }
        jsBundleLoader.loadScript(catalystInstance);
        return reactContext;
    }

    private void tearDownReactContext() {
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext == null) {
            return;
        }
        synchronized (mAttachedRootViews) {
            for (ReactRootView rootView : mAttachedRootViews) {
                detachViewFromInstance(rootView, reactContext);
            }
        }
        // A resumed context gets onHostDestroy here; React Native's teardown calls onHostPause on
        // it instead before destroying it.
        if (mLifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostDestroy();
        }
        reactContext.getCatalystInstance().destroy();
        if (mJavaScriptExecutor != null) {
            mJavaScriptExecutor.close();
            mJavaScriptExecutor = null;
        }
        mCurrentReactContext = null;
    }

    public @Nullable ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Attaches the root view; with a context it runs the root view's application at once.
     */
    public void attachMeasuredRootView(ReactRootView rootView) {
        UiThreadUtil.assertOnUiThread();
        mAttachedRootViews.add(rootView);
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            attachMeasuredRootViewToInstance(rootView, reactContext);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        UiThreadUtil.assertOnUiThread();
        if (mAttachedRootViews.remove(rootView)) {
            ReactContext reactContext = mCurrentReactContext;
            if (reactContext != null) {
                detachViewFromInstance(rootView, reactContext);
            }
        }
    }

    /**
     * Attaches the root views that wait for the instance (those kept back at context setup, until
     * the page's bundle is in).
     */
    public void disptachMeasuredRootViewAttachToInstanceEvent() {
        if (!UiThreadUtil.isOnUiThread()) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disptachMeasuredRootViewAttachToInstanceEvent();
                }
            });
            return;
        }
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext == null) {
            return;
        }
        synchronized (mAttachedRootViews) {
            for (ReactRootView rootView : mAttachedRootViews) {
                if (rootView.getRootViewTag() == 0) {
                    attachMeasuredRootViewToInstance(rootView, reactContext);
                }
            }
        }
    }

    private void attachMeasuredRootViewToInstance(ReactRootView rootView, ReactContext reactContext) {
        int rootTag = reactContext.getNativeModule(UIManagerModule.class).addMeasuredRootView(rootView);
        rootView.setRootViewTag(rootTag);
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", rootTag);
        final YCore core = mYCore;
        Bundle launchOptions = rootView.getLaunchOptions();
        if (launchOptions != null) {
            appParams.putMap("initialProps", core != null && core.yPatch != null && core.yPatch.hasCustomizeInitialPropsConverter()
                    ? core.yPatch.convertInitialProps(launchOptions) : Arguments.fromBundle(launchOptions));
        }
        reactContext.getJSModule(AppRegistry.class).runApplication(rootView.getJSModuleName(), appParams);
        if (core == null) {
            return;
        }
        if (core.rootViewListener != null) {
            core.rootViewListener.onViewAttached(rootTag, rootView, core);
        }
        final ReactRootView shownView = rootView;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (core.rootViewListener != null) {
                    core.rootViewListener.onViewShown(shownView);
                }
                if (core.performenceReportListener != null) {
                    core.performenceReportListener.onComponentLoadedTime(core, System.currentTimeMillis() - mContextStartTime);
                }
            }
        });
    }

    private void detachViewFromInstance(ReactRootView rootView, ReactContext reactContext) {
        if (rootView.getRootViewTag() != 0) {
            reactContext.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(rootView.getRootViewTag());
            reactContext.getNativeModule(UIManagerModule.class).removeRootView(rootView.getRootViewTag());
            rootView.setRootViewTag(0);
        }
    }

    /**
     * Forwards to the context on every call, even when already resumed; React Native forwards only
     * when the state moves into RESUMED.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        UiThreadUtil.assertOnUiThread();
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    /**
     * Only the state changes and the context hears nothing; React Native's onHostPause calls the
     * context's onHostPause when it was resumed.
     */
    public void onHostPause() {
        UiThreadUtil.assertOnUiThread();
        mDefaultBackButtonImpl = null;
        if (mLifecycleState == LifecycleState.RESUMED) {
            mLifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            UiThreadUtil.assertOnUiThread();
            mLifecycleState = LifecycleState.BEFORE_CREATE;
            ReactContext reactContext = mCurrentReactContext;
            // The context gets onHostDestroy whatever the state, with no pause first; React Native
            // pauses a resumed context before destroying it.
            if (reactContext != null) {
                reactContext.onHostDestroy();
            }
            mCurrentActivity = null;
        }
    }

    /**
     * The page's script is told of the back press; a page without a back handler of its own falls
     * back to the activity's.
     */
    public void onBackPressed() {
        UiThreadUtil.assertOnUiThread();
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        // The default handler runs after every press while one is set, even after the event went
        // to the script; React Native calls it at once only when there is no context, and
        // otherwise only when the script hands the press back.
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext reactContext = mCurrentReactContext;
        if (reactContext != null) {
            reactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void destroy() {
        UiThreadUtil.assertOnUiThread();
        if (mLifecycleState == LifecycleState.RESUMED) {
            mLifecycleState = LifecycleState.BEFORE_CREATE;
        }
        tearDownReactContext();
        mHasStartedCreatingInitialContext = false;
        mCurrentActivity = null;
    }
}
