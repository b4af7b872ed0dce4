/*
 * Maps a resource URI to a local asset when the app ships a top-level asset with the same file
 * name. Otherwise it tries to fill the image pipeline's main disk cache with bytes from the hybrid
 * resource store, then returns the URI unchanged. computeSchemeUri runs the asset lookup first,
 * and only a null result from it starts the cache fill. The asset listing is read once and kept
 * for later lookups.
 */
package com.lantalio.react.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.common.util.StreamUtil;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.lantalio.hy.res.HybridManager;
import com.cyvabex.core.base.YResourceUriHelper;
import com.cyvabex.core.log.Timber;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class CommonResourceUriHelper implements YResourceUriHelper.Executor {

    private static final String ASSETS_FORMAT = "asset:///%s";
    /**
     * Root asset names, filled by contains on first use and then reused. Only the asset root is
     * listed, so files in asset subfolders never match.
     */
    private String[] mAssetFiles = null;

    @Override
    public Uri computeSchemeUri(Context context, Uri uri) {
        Uri re = tryFindUriFromAssets(context, uri);
        if (re != null) {
            Timber.tag("YRN").d("CommonResourceUriHelper convert uri to asset uri, %s -> %s", uri, re);
        } else {
            tryLoadUriIntoCacheFromQP(uri);
            re = uri;
        }

        return re;
    }

    private void tryLoadUriIntoCacheFromQP(final Uri uri) {
        try {
            String url = uri.toString();
            WebResourceResponse wrr = HybridManager.getInstance().getResByUrl(url);
            if (wrr != null) {
                final byte[] data = StreamUtil.getBytesFromStream(wrr.getData());
                wrr.getData().close();

                Timber.tag("YRN").d("CommonResourceUriHelper copy data to cache, %s", uri);
                // The cache key is the full URL string. The bytes are read into memory first, so
                // the writer callback can still run after the stream is closed.
                ImagePipelineFactory.getInstance().getMainFileCache().insert(new SimpleCacheKey(url), new WriterCallback() {
                    @Override
                    public void write(OutputStream os) throws IOException {
                        os.write(data);
                    }
                });
            }
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private Uri tryFindUriFromAssets(Context context, Uri uri) {
        Uri re = null;
        try {
            String url = uri.toString();
            AssetManager am = context.getAssets();

            String name = url.substring(url.lastIndexOf("/") + 1);
            if (contains(am, name)) {
                re = Uri.parse(String.format(Locale.US, ASSETS_FORMAT, name));
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return re;
    }

    private boolean contains(AssetManager am, String name) throws IOException {
        boolean find = false;

        if (mAssetFiles == null) {
            mAssetFiles = am.list("");
        }

        for (String afName : mAssetFiles) {
            if (name.equals(afName)) {
                find = true;
                break;
            }
        }

        return find;
    }
}
