/*
 * Builds JS bundle loaders for the beta environment, where a business bundle is loaded separately
 * from the shared platform bundle. createBizJsBundleLoader picks a URL, from the configured bundle
 * URL mapper when one is set or else from a branch-specific template, and passes it to
 * BundleLoaderUtil with a listener that forwards failure or success to the caller's Callback.
 * createCommonJsBundleLoader answers at once with a loader for the packaged asset bundle, and the
 * single-bundle method throws.
 */
package com.lantalio.react.bridge.loader;

import android.content.Context;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.deprecated.BundleLoaderUtil;
import com.lantalio.react.deprecated.JSBundleLoaderListener;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.env.QGlobalEnv;
import com.cyvabex.core.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BetaJsBundleLoaderWorker implements IJsBundleLoaderWorker {

    private static final String ASSETS_PATH = "assets://platform.android.min.js";
    
    /**
     * Placeholders in order: hybrid id, beta git branch, URL-encoded pid, URL-encoded vid.
     */
    public static String BETA_ADDR_BIZ = "https://rn-beta.bundles.example/packages/%s_android_beta_%s/index.bundle?pid=%s&vid=%s";

    @Override
    public boolean isOneBundle(HybridIdConfigure hybridIdConf) {
        return false;
    }

    @Override
    public void createBizJsBundleLoader(HybridIdConfigure hybridIdConf, final Callback callback) {
        Assertions.assertCondition(hybridIdConf != null);

        try {
            String url;
            if (QRNRuntime.getInstance().getQRNConfigure().getBundleUrlMapper() != null) {
                url = QRNRuntime.getInstance().getQRNConfigure().getBundleUrlMapper().mapBetaBizBundleUrl(hybridIdConf);
            } else {
                // For hybridId "foo" and branch "dev", the path becomes
                // packages/foo_android_beta_dev/index.bundle, with pid and vid trimmed and then
                // URL-encoded into the query.
                url = String.format(BETA_ADDR_BIZ, hybridIdConf.hybridId, hybridIdConf.betaGitBranch, URLEncoder.encode(QGlobalEnv.getInstance().getPid().trim(), "utf-8"), URLEncoder.encode(QGlobalEnv.getInstance().getVid().trim(), "utf-8"));
            }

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
            BundleLoaderUtil.getStringFromUrl(adrHybridId, url, listener);
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
            callback.onError(e.getMessage());
        }
    }

    @Override
    public void createCommonJsBundleLoader(Context context, final Callback callback) {
        // No executor factory is supplied, so the caller keeps its default JS executor.
        callback.onSuccess(null, JSBundleLoader.createAssetLoader(context, ASSETS_PATH));
    }

    @Override
    public void createOneJsBundleLoader(Context context, HybridIdConfigure hybridIdConf, Callback callback) {
        throw new UnsupportedOperationException();
    }

}
