package com.cyvabex.core.base;

import android.content.Context;
import android.net.Uri;

/**
 * Holds the executor that maps a resource URI (an image source) to the URI actually loaded.
 */
public final class YResourceUriHelper {

    private static final YResourceUriHelper sInstance = new YResourceUriHelper();

    private Executor mExecutor;

    public static YResourceUriHelper getInstance() {
        return sInstance;
    }

    public void init(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Without an executor the URI is returned unchanged.
     */
    public Uri computeSchemeUri(Context context, Uri uri) {
        return mExecutor == null ? uri : mExecutor.computeSchemeUri(context, uri);
    }

    public interface Executor {
        Uri computeSchemeUri(Context context, Uri uri);
    }
}
