/*
 * Contract for a component that takes a hybrid id, supplies a JavaScript executor factory, and
 * creates framework and business bundle loaders, reporting each through a JSBundleLoaderListener.
 */
package com.lantalio.react.deprecated;

import android.content.Context;

import com.facebook.react.cxxbridge.JavaScriptExecutor;

public interface JSBundleLoaderManager {
    void setHybridId(String hybridId);
    JavaScriptExecutor.Factory getJavaScriptExecutorFactory();
    void createFrameJSBundleLoader(Context context, JSBundleLoaderListener loaderListener);
    void createBizJSBundleLoader(JSBundleLoaderListener loaderListener);
}
