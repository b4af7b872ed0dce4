/*
 * Supplies a factory for a JSBundleLoader that runs an in-memory script string on the
 * CatalystInstanceImpl under a given source URL.
 */
package com.lantalio.react.bridge;

import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.cyvabex.core.log.Timber;

public abstract class QJSBundleLoader extends JSBundleLoader {
    public static JSBundleLoader createBundleFromString(String script, String sourceURL) {
        return new JSBundleLoader() {
            // Stays at its initial value until loadScript runs, so getSourceUrl reports the URL
            // only after the script has been loaded.
            String mSourceUrl = "";
            @Override
            public void loadScript(CatalystInstanceImpl instance) {
                Timber.d("loadScript, sourceURL: %s", sourceURL);
                mSourceUrl = sourceURL;
                instance.loadScriptFromString(script, sourceURL);
            }
            @Override
            public String getSourceUrl() {
                return mSourceUrl;
            }
        };
    }
}
