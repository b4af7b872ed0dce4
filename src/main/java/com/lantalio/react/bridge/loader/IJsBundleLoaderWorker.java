/*
 * Contract for environment-specific JS bundle loader builders that report results through
 * Callback. In this package, a worker that returns true from isOneBundle implements only
 * createOneJsBundleLoader, and one that returns false implements only the biz and common methods.
 */
package com.lantalio.react.bridge.loader;

import android.content.Context;

import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.lantalio.react.devsupport.HybridIdConfigure;

public interface IJsBundleLoaderWorker {

    interface Callback {

        /**
         * jsExecutorFactory is null except for the Chrome debugging path of the dev worker.
         */
        void onSuccess(JavaScriptExecutor.Factory jsExecutorFactory, JSBundleLoader jsBundleLoader);

        void onError(String errMsg);
    }

    boolean isOneBundle(HybridIdConfigure hybridIdConf);

    void createBizJsBundleLoader(HybridIdConfigure hybridIdConf, Callback callback);

    void createCommonJsBundleLoader(Context context, Callback callback);

    void createOneJsBundleLoader(Context context, HybridIdConfigure hybridIdConf, Callback callback);
}
