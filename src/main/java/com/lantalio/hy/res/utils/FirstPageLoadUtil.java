package com.lantalio.hy.res.utils;

import com.lantalio.hy.res.HybridManager;

/**
 * Runs a first page load once the offline packages are read, so that its lookups see them.
 */
public class FirstPageLoadUtil {

    private static final FirstPageLoadUtil sInstance = new FirstPageLoadUtil();

    public static FirstPageLoadUtil getInstance() {
        return sInstance;
    }

    public void start(String hybridId, CallBack callBack) {
        HybridManager.getInstance().ensureLoaded();
        callBack.end();
    }

    public interface CallBack {
        void end();
    }
}
