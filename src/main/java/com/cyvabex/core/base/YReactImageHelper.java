package com.cyvabex.core.base;

/**
 * Holds the image executor the embedder sets.
 */
public final class YReactImageHelper {

    private static final YReactImageHelper sInstance = new YReactImageHelper();

    private Executor mExecutor;

    public static YReactImageHelper getInstance() {
        return sInstance;
    }

    public boolean hasExecutor() {
        return mExecutor != null;
    }

    public void init(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Image hook of the embedder.
     */
    public interface Executor {
    }
}
