// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.cxxbridge;

import android.content.Context;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * Hands a bundle to the catalyst instance.
 */
public abstract class JSBundleLoader {
    private static final String ASSETS_PREFIX = "assets://";

    /**
     * Reads the bundle from the app's assets, e.g. "assets://platform.android.min.js".
     */
    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl) {
        return new JSBundleLoader() {
            @Override
            public void loadScript(CatalystInstanceImpl instance) {
                String name = assetUrl.substring(ASSETS_PREFIX.length());
                try (BufferedSource bundle = Okio.buffer(Okio.source(context.getAssets().open(name)))) {
                    instance.loadScriptFromString(bundle.readUtf8(), assetUrl);
                } catch (IOException e) {
                    throw new RuntimeException("Unable to load bundle " + assetUrl, e);
                }
            }

            @Override
            public String getSourceUrl() {
                return assetUrl;
            }
        };
    }

    /**
     * The remote debugger fetches the bundle from proxySourceURL itself; the instance only keeps
     * the URL the page knows.
     */
    public static JSBundleLoader createRemoteDebuggerBundleLoader(final String proxySourceURL, final String realSourceURL) {
        return new JSBundleLoader() {
            @Override
            public void loadScript(CatalystInstanceImpl instance) {
                instance.setSourceURL(realSourceURL);
            }

            @Override
            public String getSourceUrl() {
                return realSourceURL;
            }
        };
    }

    public abstract void loadScript(CatalystInstanceImpl instance);

    public abstract String getSourceUrl();
}
