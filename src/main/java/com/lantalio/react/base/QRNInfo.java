package com.lantalio.react.base;

import android.text.TextUtils;

import com.lantalio.react.bridge.IReactInstanceManagerWorker;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.env.QGlobalEnv;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK keeps on a bridge's YCore: its hybrid id configure, the worker that built it and
 * which activity class shows which of its root views.
 */
public class QRNInfo {

    public HybridIdConfigure hybridIdConf;
    public IReactInstanceManagerWorker reactInstanceManagerWorker;

    private boolean mFitSystemWindow;
    private final Map<Integer, Class<?>> mRootViewActivityPairs = new LinkedHashMap<>();

    /**
     * Debug builds use the stored dev configure of the id (added as RELEASE when unknown); release
     * builds a configure of the global environment.
     */
    public static HybridIdConfigure findHybridIdConfigure(String hybridId) {
        HybridIdConfigure configure = null;
        if (QGlobalEnv.getInstance().isNativeDebug() && !TextUtils.isEmpty(hybridId)) {
            configure = ReactSharedPreferenceUtil.getHybridIdDetailFromId(hybridId);
        }
        return configure != null ? configure : new HybridIdConfigure(hybridId);
    }

    public boolean isFitSystemWindow() {
        return mFitSystemWindow;
    }

    public void setFitSystemWindow(boolean fitSystemWindow) {
        mFitSystemWindow = fitSystemWindow;
    }

    public synchronized void putRootViewTagAndActivityClassPair(int index, Class<?> activityClass) {
        mRootViewActivityPairs.put(index, activityClass);
    }

    public synchronized void removeRootViewTagAndActivityClassPair(Class<?> activityClass) {
        Iterator<Map.Entry<Integer, Class<?>>> it = mRootViewActivityPairs.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == activityClass) {
                it.remove();
            }
        }
    }

    /**
     * -1 when no root view of this bridge is shown by that activity class.
     */
    public synchronized int findRootViewIndexByActivityClass(Class<?> activityClass) {
        for (Map.Entry<Integer, Class<?>> e : mRootViewActivityPairs.entrySet()) {
            if (e.getValue() == activityClass) {
                return e.getKey();
            }
        }
        return -1;
    }

    public synchronized Class findActivityClassByActivityIndex(int index) {
        return mRootViewActivityPairs.get(index);
    }
}
