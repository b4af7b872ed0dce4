/*
 * Callback for a bundle load: a JSBundleLoader on success, a string on failure.
 */
package com.lantalio.react.deprecated;

import com.facebook.react.cxxbridge.JSBundleLoader;

public interface JSBundleLoaderListener {
    void onJSBundleLoaderSuccess(JSBundleLoader loader);
    void onJSBundleLoaderFailure(String url);
}
