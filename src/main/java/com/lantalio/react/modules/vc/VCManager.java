/*
 * React Native module registered under the JS name "QRCTVCManager" that lets scripts switch
 * activities: it returns to an earlier activity of a hybrid page stack, opens a new activity from
 * a module name and props, drops a pending activity by token, or finishes the current activity.
 * backToReactVC and openNewVC first pick the activity to act from in the same way: the pending
 * activity for adrToken if one is registered, otherwise the current activity. If neither exists
 * they return without doing anything. The stack work is passed on to QActivityStackManager.
 */
package com.lantalio.react.modules.vc;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.base.stack.QActivityStackManager;
import com.lantalio.react.qrnlib.R;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.cache.YReactCacheManager;
import com.cyvabex.core.log.Timber;

public class VCManager extends ReactContextBaseJavaModule {

    public VCManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTVCManager";
    }


    @ReactMethod
    public void backToReactVC(final String hybridId,final int index, String adrToken, ReadableMap option){
        Activity activity = null;
        if(adrToken != null) {
            activity = QActivityStackManager.getInstance().getPendingActivityByToken(adrToken);
            if (activity == null) {
                activity = getCurrentActivity();
                if(activity == null){
                    return;
                }
            }
        }else {
            activity = getCurrentActivity();
            if(activity == null){
                return;
            }
        }

        // The filter accepts a manager only if it has a core, that core is in the Dirty state, and
        // its QRNInfo hybrid id equals the requested hybridId.
        ReactInstanceManager mng = YReactCacheManager.getInstance().findReactInstanceManager(new YReactCacheManager.CacheFilter() {
            @Override
            public boolean hitIt(ReactInstanceManager manager) {
                return manager.hasYCore()
                        && manager.getYCore().instanceState == YInstanceState.Dirty
                        && hybridId.equals(manager.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId);
            }
        });

        if (mng == null) {
            Timber.tag("YRN").e("Try to back to activity but react instance manager doesn't exist!, hybridId: %s",hybridId);
        } else {

            // The JS-side index is turned into an activity class through the QRNInfo of the
            // matched manager. A null result is only logged, so no navigation happens.
            Class aClass = mng.getYCore().getExt(QRNInfo.class).findActivityClassByActivityIndex(index);
            if (aClass == null) {
                Timber.e("Can not find this activity in activity stack");
            } else {
                QActivityStackManager.getInstance().goBack(activity, aClass, Arguments.toBundle(option));
            }
        }
    }


    @ReactMethod
    public void openNewVC(String hybridId, String moduleName, ReadableMap data, String adrToken, ReadableMap option){
        Activity activity = null;
        if(adrToken != null) {
            activity = QActivityStackManager.getInstance().getPendingActivityByToken(adrToken);
            if (activity == null) {
                activity = getCurrentActivity();
                if(activity == null){
                    return;
                }
            }
        }else {
            activity = getCurrentActivity();
            if(activity == null){
                return;
            }
        }
        // The new activity's bundle holds the ids as strings, and data and option as nested
        // bundles under "initProps" and "option".
        Bundle bundle = new Bundle();
        bundle.putString("hybridid",hybridId);
        bundle.putString("module",moduleName);
        bundle.putBundle("initProps", Arguments.toBundle(data));
        bundle.putBundle("option", Arguments.toBundle(option));
        QActivityStackManager.getInstance().startAcitivtyForResult(activity,bundle, -1);
    }

    @ReactMethod
    public void closeActivity(String adrToken){
        QActivityStackManager.getInstance().removePendingActivityByToken(adrToken);
    }


    /**
     * Android直接关闭当前页面
     */
    @ReactMethod
    public void closeCurrentVC(ReadableMap readableMap) {
        final Activity curAct = getCurrentActivity();
        if (null != curAct) {
            // ReactMethod calls arrive on the native-modules thread, so finish and the transition
            // override are posted to the UI thread. Calling overridePendingTransition right after
            // finish gives no enter animation and a slide-out-right exit.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override public void run() {
                    curAct.finish();
                    curAct.overridePendingTransition(0, R.anim.qrn_slide_out_right);
                }
            });
        }
    }
}
