/*
 * Static entry points for hosting React Native screens: opening a React activity, registering
 * packages per hybridId, sending device events to JS, building a helper, reading a package version
 * and preloading a bridge. The startReactActivity overloads fill in defaults and all end in the
 * seven-argument form, which packs its arguments into one Bundle for QActivityStackManager. Event
 * sending searches the shared YReactCacheManager cache. Package registration needs the
 * QRNConfigure held by QRNRuntime to be set first, as ReactSdk.init does.
 */
package com.lantalio.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.base.QRNConstant;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.base.QReactHelper;
import com.lantalio.react.base.QReactHelperCreatCallback;
import com.lantalio.react.base.QReactPreloadCallback;
import com.lantalio.react.base.stack.QActivityStackManager;
import com.lantalio.react.bridge.IReactInstanceManagerWorker;
import com.lantalio.react.bridge.QReactInstanceManagerWorkerFactory;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.cache.YReactCacheManager;
import com.cyvabex.core.log.Timber;

import java.util.List;

public class QReactNative {
    
    /**
     * ReactActivity返回结果码
     */
    public static final int ACTIVITY_FAILURE  = 101;
    public static final int ACTIVITY_CANCLE   = 102;
    
    /**
     * 打开ReactActivity，默认显示Loading.
     *
     * @param activity    当前的Activity
     * @param hybridId    打开的业务的名称
     * @param module      打开的componentName
     * @param initProps   传给js的参数
     */
    public static void startReactActivity(Activity activity, String hybridId,
            String module, Bundle initProps) {
        // showLoading defaults to true here; the chain then adds a null jsonParams and a
        // requestCode of -1.
        startReactActivity(activity, hybridId, module, initProps, true);
    }
    
    
    /**
     * 打开ReactActivity
     *
     * @param activity    当前的Activity
     * @param hybridId    打开的业务的名称
     * @param module      打开的componentName
     * @param initProps   传给js的参数
     * @param showLoading 是否显示 Loading
     */
    public static void startReactActivity(Activity activity, String hybridId,
            String module, Bundle initProps, boolean showLoading) {
        startReactActivity(activity, hybridId, module, null, initProps, showLoading);
    }
    
    /**
     *
     * @param activity    当前的Activity
     * @param hybridId    打开的业务的名称
     * @param module      打开的componentName
     * @param jsonParams  传给js的JSON格式的参数
     * @param initProps   传给js的参数
     * @param showLoading  是否显示 Loading
     */
    public static void startReactActivity(Activity activity, String hybridId,
            String module, String jsonParams, Bundle initProps, boolean showLoading) {
        startReactActivity(activity, hybridId, module, jsonParams, initProps, showLoading, -1);
    }
    
    /**
     *
     * @param activity    当前的Activity
     * @param hybridId    打开的业务的名称
     * @param module      打开的componentName
     * @param jsonParams  传给js的JSON格式的参数
     * @param initProps   传给js的参数
     * @param showLoading  是否显示 Loading
     * @param requestCode  请求码
     */
    public static void startReactActivity(Activity activity, String hybridId,
            String module, String jsonParams, Bundle initProps, boolean showLoading, int requestCode) {
        
        // A null or empty module falls back to QRNConstant.MODULE_NAME, so module is never null at
        // the assertion below.
        if (TextUtils.isEmpty(module)) {
            module = QRNConstant.MODULE_NAME;
        }
        // A caller's non-null bundle is modified in place, since qJsonInitProps is put into that
        // same object.
        if (initProps == null) {
            initProps = new Bundle();
        }
        // Non-empty jsonParams travel inside initProps under the key qJsonInitProps, not as a
        // separate argument.
        if(!TextUtils.isEmpty(jsonParams)) {
            initProps.putString("qJsonInitProps", jsonParams);
        }
        
        
        Bundle newArgument = new Bundle();
        // A null hybridId fails the assertion before anything is started.
        newArgument.putString("hybridid", Assertions.assertNotNull(hybridId));
        newArgument.putString("module", Assertions.assertNotNull(module));
        newArgument.putBundle("initProps", initProps);
        newArgument.putBoolean("showLoading", showLoading);
        // requestCode is passed through unchanged; the shorter overloads supply -1.
        QActivityStackManager
                .getInstance()
                .startAcitivtyForResult(Assertions.assertNotNull(activity), newArgument, requestCode);
    }
    
    /**
     * 注册业务的ReactPackage，同类型的Package只注册一次
     *
     * @param hybridId      hybridId
     * @param reactPackage  package
     */
    public static void registerReactPackage(String hybridId, ReactPackage reactPackage) {
        QRNConfigure qrnConfigure = QRNRuntime.getInstance().getQRNConfigure();
        // Fails when no QRNConfigure is set yet, so registration has to follow ReactSdk.init or
        // another setQRNConfigure call.
        Assertions.assertNotNull(qrnConfigure, "注册ReactPackage前必须设置QRNConfigure信息");
        List<ReactPackage> registeredPackages = qrnConfigure
                .getReactPackageByHybridId(Assertions.assertNotNull(hybridId, "hybridId can't be null!"));
        // A null list means nothing is registered for this hybridId yet, so the package is added
        // directly.
        if (registeredPackages != null) {
            for (ReactPackage pkg : registeredPackages) {
                // Duplicates are judged by exact runtime class: a subclass of a registered
                // package's class counts as a different type and is registered too.
                if (reactPackage.getClass() == pkg.getClass()) {
                    Timber.tag("YRN").w("存在相同类型Package, 本次注册忽略. cls=%s", reactPackage.getClass());
                    return;
                }
            }
        }
        qrnConfigure.registerReactPackage(hybridId, reactPackage);
    }
    
    /**
     * 发送一条通知到 js 层级
     *
     * @param hybridId    业务名称
     * @param action      action发送的类型
     * @param writableMap 发送给js 端的参数
     *
     * @return 是否已经发送
     */
    public static boolean sendJsBroadCastReceiver(final String hybridId, final String action,
            final WritableMap writableMap) {
        
        // Both action and writableMap must be non-null; hybridId may be null or empty, which
        // selects the broadcast branch.
        Assertions.assertNotNull(action);
        Assertions.assertNotNull(writableMap);
        
        boolean hit = false;
        
        // With a hybridId, only the first matching cached manager receives the event. Without one,
        // every Dirty manager with a current context receives it, and hit is whatever walk reports.
        if (!TextUtils.isEmpty(hybridId)) {
            ReactInstanceManager reactInstanceManager = YReactCacheManager.getInstance()
                    .findReactInstanceManager(new YReactCacheManager.CacheFilter() {
                @Override
                public boolean hitIt(ReactInstanceManager manager) {
                    // Only managers with a YCore in the Dirty state whose configured hybridId
                    // equals the given one match.
                    return manager.hasYCore()
                            && manager.getYCore().instanceState == YInstanceState.Dirty
                            && hybridId.equals(manager.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId);
                }
            });
            
            // A matching manager with no current React context gets nothing, and hit stays false.
            if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
                reactInstanceManager.getCurrentReactContext()
                        .getJSModule(
                                DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(action, writableMap);
                hit = true;
            }
        } else {
            // hit takes the value walk returns, so its meaning follows walk rather than a count
            // kept here.
            hit = YReactCacheManager.getInstance().walk(new YReactCacheManager.CacheFilter() {
                @Override
                public boolean hitIt(ReactInstanceManager manager) {
                    // Testing the context in the filter keeps the callback's
                    // getCurrentReactContext call from returning null.
                    return manager.hasYCore()
                            && manager.getYCore().instanceState == YInstanceState.Dirty
                            && manager.getCurrentReactContext() != null;
                }
            }, new YReactCacheManager.Callback() {
                @Override
                public void apply(ReactInstanceManager manager) {
                    manager.getCurrentReactContext().getJSModule(
                            DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(action, writableMap);
                }
            });
        }
        
        return hit;
    }
    
    /**
     * 创建ReactHelper
     */
    public static QReactHelper createReactHelper(
            Activity activity,
            DefaultHardwareBackBtnHandler hardwareBackBtnHandler,
            Application application,
            ReactRootView reactRootView,
            String hybridId,
            String componentName,
            Bundle launchOptions,
            QReactHelperCreatCallback listener) {
        
        // doCreate runs before the helper is returned, so the caller receives a helper already set
        // up for the given root view and component.
        QReactHelper helper = new QReactHelper(activity, hardwareBackBtnHandler);
        helper.doCreate(application, reactRootView, hybridId, componentName, false, launchOptions, listener);
        return helper;
    }
    
    /**
     * 获取YRN业务的Qp版本，获取不到时返回-1
     */
    public static int getQPVersion(String qpHybridId){
        // -1 covers an empty id, no HybridInfo found and an exception from the lookup; otherwise
        // info.version is returned, e.g. 12 for a package at version 12.
        int version = -1;
        if(!TextUtils.isEmpty(qpHybridId)){
            try {
                HybridInfo info = HybridManager.getInstance()
                        .getHybridInfoById(qpHybridId);
                if (info != null) {
                    version = info.version;
                }
            } catch (Exception e) {
                Timber.tag("YRN").e(e);
            }
        }
        return version;
    }
    
    /**
     * 预加载某一个业务的环境
     */
    public static void preloadBridge(Application application,String hybridId,QReactPreloadCallback callback){
        // fitSystemWindow defaults to true.
        preloadBridge(application, hybridId, true, callback);
    }
    
    /**
     * 预加载某一个业务的环境.
     *
     * @param fitSystemWindow 是否需要适配系统状态栏
     */
    public static void preloadBridge(Application application,String hybridId,boolean fitSystemWindow,final QReactPreloadCallback callback){
        // The hybridId's configure chooses the worker by its envType; a null hybridId fails the
        // assertion.
        HybridIdConfigure configure = QRNInfo.findHybridIdConfigure(Assertions.assertNotNull(hybridId));
        QReactInstanceManagerWorkerFactory
                .worker(configure.envType)
                .createReactInstanceManager(application, configure, fitSystemWindow, new IReactInstanceManagerWorker.Callback() {
                    @Override
                    public void onSuccess(ReactInstanceManager manager) {
                        // The callback is optional; it receives only success or the error message,
                        // not the created manager.
                        if(callback!=null){
                            callback.onPreloadSuccess();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if(callback!=null){
                            callback.onPreloadError(message);
                        }
                    }
                });
        
    }
    
}
