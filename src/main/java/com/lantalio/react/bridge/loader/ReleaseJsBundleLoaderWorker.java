/*
 * Builds JS bundle loaders for the release environment, where a business bundle and the shared
 * platform bundle are loaded separately. createBizJsBundleLoader fetches the business bundle from
 * the mapper URL or the release template through BundleLoaderUtil, forwarding the outcome to the
 * Callback, and then sends update requests for the platform id and the business id.
 * createCommonJsBundleLoader asks BundleLoaderUtil whether a patch applies to the platform bundle.
 * If one does and a patch is delivered, it loads the bundle from that patch string; otherwise it
 * uses the packaged asset bundle.
 */
package com.lantalio.react.bridge.loader;

import android.content.Context;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.bridge.QJSBundleLoader;
import com.lantalio.react.deprecated.BundleLoaderUtil;
import com.lantalio.react.deprecated.JSBundleLoaderListener;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.env.QGlobalEnv;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ReleaseJsBundleLoaderWorker implements IJsBundleLoaderWorker {

    /**
     * Packaged platform bundle used when no patch is delivered or none applies.
     */
    private static final String ASSETS_PATH = "assets://platform.android.min.js";
    /**
     * Placeholders in order: hybrid id, URL-encoded pid, URL-encoded vid.
     */
    public static String RELEASE_ADDR_BIZ = "https://rn.bundles.example/packages/%s_android/index.bundle?pid=%s&vid=%s";
    /**
     * Hybrid id of the shared platform bundle, used both for patch checks and for update requests.
     */
    private static final String PATCH_HYBRIDID = "qunar_react_native_platform";

    @Override
    public boolean isOneBundle(HybridIdConfigure hybridIdConf) {
        return false;
    }

    @Override
    public void createBizJsBundleLoader(HybridIdConfigure hybridIdConf, final Callback callback) {
        Assertions.assertCondition(hybridIdConf != null);

        final String adrHybridId = HybridMessage.getAdrHybridId(hybridIdConf.hybridId);

        JSBundleLoaderListener listener = new JSBundleLoaderListener() {
            @Override
            public void onJSBundleLoaderFailure(String errorInfo) {
                callback.onError(errorInfo);
            }

            @Override
            public void onJSBundleLoaderSuccess(JSBundleLoader jsBundleLoader) {
                callback.onSuccess(null, jsBundleLoader);
            }
        };

        try {
            String bundlePath;
            if (QRNRuntime.getInstance().getQRNConfigure().getBundleUrlMapper() != null) {
                bundlePath = QRNRuntime.getInstance().getQRNConfigure().getBundleUrlMapper().mapReleaseBizBundleUrl(hybridIdConf);
            } else {
                // For hybridId "foo", the path becomes packages/foo_android/index.bundle, with pid
                // and vid trimmed and then URL-encoded into the query.
                bundlePath = String.format(Locale.US, RELEASE_ADDR_BIZ, hybridIdConf.hybridId, URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
            }
            BundleLoaderUtil.getStringFromUrl(adrHybridId, bundlePath, listener);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure skips the bundle request and reports the message, but the update
            // requests below are still sent.
            callback.onError(e.getMessage());
        }

        // Runs after the load request is started, with the platform update first and then the
        // business update.
        BundleLoaderUtil.sendQpUpdateRequest(HybridMessage.getAdrHybridId(PATCH_HYBRIDID));
        BundleLoaderUtil.sendQpUpdateRequest(adrHybridId);

    }

    @Override
    public void createCommonJsBundleLoader(final Context context, final Callback callback) {
        final String adrPlatformHybridId = HybridMessage.getAdrHybridId(PATCH_HYBRIDID);
        // A patch is looked up only when BundleLoaderUtil reports that the platform id uses
        // patches; otherwise the asset bundle is returned directly.
        if (BundleLoaderUtil.useJSPatch(adrPlatformHybridId)) {
            try {
                // Uses the release business template with the platform id in place of a business
                // id; unlike the business path, no mapper is consulted and no Locale is given.
                String path = String.format(RELEASE_ADDR_BIZ, PATCH_HYBRIDID, URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
                BundleLoaderUtil.getStringFormQP(adrPlatformHybridId, path, new BundleLoaderUtil.QPLoadCallback() {
                    @Override
                    public void hasQp(String url, String patchString) {
                        // The patch text becomes the bundle source, and the URL is passed along
                        // with it as its source URL.
                        JSBundleLoader jsBundleLoader = QJSBundleLoader.createBundleFromString(patchString, url);
                        callback.onSuccess(null, jsBundleLoader);
                    }

                    @Override
                    public void noQp(String url) {
                        // When no patch is available, the result is the same packaged asset loader
                        // as when patches are not used.
                        callback.onSuccess(null, JSBundleLoader.createAssetLoader(context, ASSETS_PATH));
                    }
                });
            } catch (UnsupportedEncodingException e) {
                callback.onError(e.getMessage());
            }
        } else {
            callback.onSuccess(null, JSBundleLoader.createAssetLoader(context, ASSETS_PATH));
        }
    }

    @Override
    public void createOneJsBundleLoader(Context context, HybridIdConfigure hybridIdConf, Callback callback) {
        throw new UnsupportedOperationException();
    }

}
