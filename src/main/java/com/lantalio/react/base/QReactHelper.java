/*
 * Hosts one React Native screen inside an Activity: doCreate asks the worker for the hybridId's
 * environment type to build a ReactInstanceManager, then starts the ReactRootView and counts a
 * reference on the cached instance. The Activity forwards lifecycle, back, key, result and
 * permission callbacks here, which reach the manager only while one is attached. Resume and pause
 * emit onShow and onHide to JS with the root view's index and, outside release builds, add or
 * remove a developer float view. Saved hybridId, moduleName and launch options let onResume
 * rebuild the instance, flagged createFromDestroy, after the Activity is recreated.
 */
package com.lantalio.react.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.lantalio.react.bridge.IReactInstanceManagerWorker;
import com.lantalio.react.bridge.QReactInstanceManagerWorkerFactory;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.devsupport.SystemWindowPermissionChecker;
import com.lantalio.react.devsupport.view.FloatView;
import com.lantalio.react.env.QGlobalEnv;
import com.cyvabex.core.base.YCore;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.base.YRootViewListener;
import com.cyvabex.core.cache.YReactCacheManager;
import com.cyvabex.core.log.Timber;

import java.lang.ref.WeakReference;

public class QReactHelper {
    private static final String TAG = "ReactHelper";
    private static final String LAUNCH_OPTIONS = "launchOptions";
    private static final String HYBRID_ID = "hybridId";
    private static final String MODULE_NAME = "moduleName";
    private static final String EVENT_SHOW = "onShow";
    private static final String EVENT_HIDE = "onHide";

    /**
     * The caller's launch options Bundle itself; the keys onSuccess adds land here too and are
     * saved with it.
     */
    private Bundle mLaunchOptions;
    private String mHybridId;
    private String mModuleName;
    private ReactInstanceManager mReactInstanceManager;
    private DefaultHardwareBackBtnHandler mBackBtnHandler;
    private ReactRootView mRootView;
    private WeakReference<FloatView> floatViewWeakReference;
    private Activity mActivity;
    private PermissionListener mPermissionListener;

    /**
     * Set by onDestory; a creation that completes after this is not attached.
     */
    private boolean isActivityDestoryed = false;
    /**
     * Suppresses repeated onShow events until an onHide resets it.
     */
    private boolean isViewShowReported = false;
    /**
     * True once a creation request has been issued or has succeeded, so onResume does not start
     * another; reset only when creation fails.
     */
    private boolean hasBridgeCreateOperation = false;

    public QReactHelper(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        mActivity = activity;
        mBackBtnHandler = backBtnHandler;
    }

    public WeakReference<FloatView> getFloatViewWeakReference(){
        return floatViewWeakReference;
    }

    /**
     * Same as the full doCreate with fitsSystemWindow set to true.
     */
    public void doCreate(final Application app, final ReactRootView rootView, final String hybridId, final String moduleName,
                         final boolean createFromDestroy, final Bundle launchOptions, final QReactHelperCreatCallback listener) {
        doCreate(app, rootView, hybridId, moduleName, createFromDestroy, launchOptions, true , listener);
    }

    /**
     * 根据hybridId的配置创建ReactInstanceManager，成功后启动ReactRootView
     */
    public void doCreate(final Application app, final ReactRootView rootView, final String hybridId, final String moduleName, final boolean createFromDestroy,
                         final Bundle launchOptions, final boolean fitsSystemWindow, final QReactHelperCreatCallback listener) {
        // A second doCreate while a manager is attached fails here; after release() clears it,
        // doCreate may run again.
        Assertions.assertCondition(mReactInstanceManager == null,  "doCreate() has called!");
        Assertions.assertNotNull(app);
        Assertions.assertNotNull(rootView);
        Assertions.assertNotNull(launchOptions);
        Assertions.assertCondition(!TextUtils.isEmpty(hybridId));
        Assertions.assertCondition(!TextUtils.isEmpty(moduleName));

        mLaunchOptions = launchOptions;
        mHybridId = hybridId;
        mModuleName = moduleName;

        if (listener != null) {
            listener.onCreateStarted();
        }
        // The proxy is built before the request so it can be installed on the core as soon as the
        // manager exists.
        final YRootViewListener proxyListener = proxyListener(listener);
        final HybridIdConfigure cf = QRNInfo.findHybridIdConfigure(hybridId);
        QReactInstanceManagerWorkerFactory.worker(cf.envType).createReactInstanceManager(app, cf, fitsSystemWindow, new IReactInstanceManagerWorker.Callback() {
            @Override
            public void onSuccess(ReactInstanceManager manager) {
                // The Activity died while the manager was being built, so the root view is not
                // started.
                if (isActivityDestoryed) {
                    onDestory();
                    return;
                }
                hasBridgeCreateOperation = true;
                launchOptions.putBoolean("isQRCTDefCreate", true);
                launchOptions.putString("__hybridId_do_not_change_or_you_will_be_fired", hybridId);
                launchOptions.putBoolean("isCreateFromDestroy", createFromDestroy);
                manager.onHostResume(mActivity, mBackBtnHandler);
                mReactInstanceManager = manager;
                // Each successful creation adds one cache reference, matched by the decrease in
                // onDestory.
                YReactCacheManager.getInstance().increaseCachedReactInstanceReferenceCount(mReactInstanceManager);
                mReactInstanceManager.getYCore().rootViewListener = proxyListener;
                rootView.startReactApplication(manager, moduleName, launchOptions);
                mRootView = rootView;
                createFloatBall(mActivity, manager);
            }

            @Override
            public void onError(String cause) {
                // Clearing the flag lets a later onResume try doCreateFromDestroyIfNeed again with
                // the saved fields.
                hasBridgeCreateOperation = false;
                release();
                if (listener != null)
                    listener.onError(cause);
            }
        });
        // Set right after issuing the request, not only on success, so an onResume arriving while
        // creation is pending does not call doCreate a second time.
        hasBridgeCreateOperation = true;
    }

    /**
     * Wraps the caller's callback: attaching records the root view index against the hosting
     * Activity's class in QRNInfo, which postViewEventIfNeed and onDestory later use, and showing
     * also emits onShow before notifying the caller.
     */
    private YRootViewListener proxyListener(final QReactHelperCreatCallback listener) {
        return new YRootViewListener() {
            @Override
            public void onViewAttached(int index, ReactRootView view, YCore core) {
                core.getExt(QRNInfo.class).putRootViewTagAndActivityClassPair(index, view.getContext().getClass());
                if (listener != null)
                    listener.onReactRootViewAttached(view);
            }

            @Override
            public void onViewShown(ReactRootView view) {
                postViewEventIfNeed(EVENT_SHOW);
                if (listener != null)
                    listener.onReactRootViewShown(view);
            }

        };
    }


    /**
     * 是否有此hybridId的缓存
     */
    public boolean hasCache(final String hybridId) {
        // Unlike the lookup in QRNSchemeController, this filter also requires the core's ext to be
        // non-null; an empty hybridId returns false without searching.
        return !TextUtils.isEmpty(hybridId) && null != YReactCacheManager.getInstance().findReactInstanceManager(new YReactCacheManager.CacheFilter() {
            @Override
            public boolean hitIt(ReactInstanceManager mgr) {
                return mgr.hasYCore() && mgr.getYCore().instanceState == YInstanceState.Dirty && mgr.getYCore().getExt() != null && hybridId.equals(mgr.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId);
            }
        });
    }

    public void unmountReactApplication() {
        if (mRootView != null)
            mRootView.unmountReactApplication();
    }

    public void onCreate() {
        Timber.tag(TAG).d("onCreate");
        // The missing float-window permission toast appears only outside release builds, because
        // only those builds create the float view.
        if(QGlobalEnv.getInstance().isRelease()){
            return;
        }
        if(mActivity == null || SystemWindowPermissionChecker.hasSystemWindowPermission(mActivity)) return;
        Toast.makeText(mActivity, "来自QRN的友情提示: 您木有开悬浮窗权限!", Toast.LENGTH_LONG).show();
    }

    private boolean doCreateFromDestroyIfNeed(Application app, ReactRootView rootView, QReactHelperCreatCallback listener) {
        // Runs only when this helper has not issued a creation and all saved fields are present,
        // which is the case after onRestoreInstanceState on a recreated Activity.
        if(hasBridgeCreateOperation || app == null || rootView == null || TextUtils.isEmpty(mHybridId) || TextUtils.isEmpty(mModuleName) || mLaunchOptions == null) {
            return false;
        }
        Timber.tag(TAG).d("doCreateFromDestroyIfNeed");
        doCreate(app, rootView, mHybridId, mModuleName, true, mLaunchOptions, listener);
        return true;
    }

    public void onResume(Application app, ReactRootView rootView, QReactHelperCreatCallback listener) {
        Timber.tag(TAG).d("onResume");
        // Called first so an attached manager gets its float view back after onPause removed it;
        // with no manager it does nothing.
        createFloatBall(mActivity, mReactInstanceManager);
        if(doCreateFromDestroyIfNeed(app, rootView, listener)) return;
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(mActivity, mBackBtnHandler);
            // onShow is sent only when the root view has rendered children.
            if(mRootView == null || mRootView.getChildCount() <= 0) return;
            postViewEventIfNeed(EVENT_SHOW);
        }
    }

    private void createFloatBall(Activity act, ReactInstanceManager manager){
        if(act == null|| manager == null||
            QGlobalEnv.getInstance().isRelease() || floatViewWeakReference != null) {
            return;
        }
        floatViewWeakReference = new WeakReference<>(new FloatView(act, manager));
        floatViewWeakReference.get().createFloatView();
        // The float view is created in both cases; the stored preference only decides whether it
        // starts visible.
        if (ReactSharedPreferenceUtil.isFloatViewShow()) {
            floatViewWeakReference.get().showFloatView();
        } else {
            floatViewWeakReference.get().hideFloatView();
        }
    }


    public void onPause() {
        Timber.tag(TAG).d("onPause");
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
            postViewEventIfNeed(EVENT_HIDE);
            if(floatViewWeakReference != null){
                // The reference is cleared so the next onResume creates a fresh float view.
                floatViewWeakReference.get().removeFloatView();
                floatViewWeakReference = null;
            }
        }

    }

    public void onDestory() {
        Timber.tag(TAG).d("onDestory");
        // Set even when no manager is attached yet, so a creation still in flight is discarded
        // when it completes.
        isActivityDestoryed = true;
        if (mReactInstanceManager != null) {
            unmountReactApplication();
            mReactInstanceManager.onHostDestroy(mActivity);
            if (mReactInstanceManager.hasYCore() && mRootView != null && mRootView.getContext() != null) {
                mReactInstanceManager.getYCore().getExt(QRNInfo.class).removeRootViewTagAndActivityClassPair(mRootView.getContext().getClass());
            }
            // Releases the reference taken in onSuccess; release() then clears the fields so
            // hasCreated turns false.
            YReactCacheManager.getInstance().decreaseCachedReactInstanceReferenceCount(mReactInstanceManager);
            release();
        }
    }

    public boolean onBackPressed() {
        Timber.tag(TAG).d("onBackPressed");
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
            // Returns true whenever a manager is attached; the manager decides whether JS or the
            // back-button handler consumes the press.
            return true;
        }
        return false;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Timber.tag(TAG).d("onActivityResult, requestCode: %s, resultCode: %s", requestCode, resultCode);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Timber.tag(TAG).d("onKeyUp, keyCode: %s, event: %s", keyCode, event);
        // The menu key opens the developer options dialog only when dev support is enabled; other
        // keys return false for the Activity to handle.
        if (mReactInstanceManager != null && mReactInstanceManager.getDevSupportManager().getDevSupportEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        Timber.tag(TAG).d("onSaveInstanceState");
        saveDataIfNeed(outState);
    }

    private void saveDataIfNeed(Bundle outState) {
        if (!TextUtils.isEmpty(mHybridId)) {
            outState.putString(HYBRID_ID, mHybridId);
        }
        if (!TextUtils.isEmpty(mModuleName)) {
            outState.putString(MODULE_NAME, mModuleName);
        }
        if (mLaunchOptions != null) {
            outState.putBundle(LAUNCH_OPTIONS, mLaunchOptions);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Timber.tag(TAG).d("onRestoreInstanceState");
        restoreDataIfNeed(savedInstanceState);
    }

    private void restoreDataIfNeed(Bundle savedInstanceState) {
        // Absent keys yield null, overwriting any current values, which then keeps
        // doCreateFromDestroyIfNeed from running.
        mHybridId = savedInstanceState.getString(HYBRID_ID);
        mModuleName = savedInstanceState.getString(MODULE_NAME);
        mLaunchOptions = savedInstanceState.getBundle(LAUNCH_OPTIONS);
    }

    private void release() {
        mRootView = null;
        mReactInstanceManager = null;
    }

    private void postViewEventIfNeed(String event) {
        // Needs an attached manager, a root view and a live ReactContext; otherwise the event is
        // dropped, not queued.
        if (mReactInstanceManager == null || mRootView == null || mReactInstanceManager.getCurrentReactContext() == null)
            return;

        YCore core = mReactInstanceManager.getYCore();
        // A negative index means no root view was recorded for this Activity's class, and nothing
        // is sent.
        int index = core.getExt(QRNInfo.class).findRootViewIndexByActivityClass(mRootView.getContext().getClass());
        if (index >= 0) {
            // Example: onViewShown followed by onResume sends onShow once; a later onPause sends
            // onHide and clears the flag so the next resume sends onShow again.
            if (EVENT_SHOW.equals(event)) {
                if (isViewShowReported)
                    return;
                isViewShowReported = true;
            } else if (EVENT_HIDE.equals(event)) {
                isViewShowReported = false;
            }
            WritableMap eventBody = Arguments.createMap();
            eventBody.putInt("index", index);
            mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, eventBody);
            Timber.tag(TAG).d("发送%s事件到Js, index: %s", event, index);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        getPlainActivity().requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The listener is dropped only when it returns true, so it stays for further results when
        // it returns false.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    public boolean hasCreated() {
        return mReactInstanceManager != null;
    }

    private Activity getPlainActivity() {
        return mActivity;
    }
}
