package com.cyvabex.core.base;

/**
 * Holds the image executor that the bridge's image views consult.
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

    public Executor getExecutor() {
        return mExecutor;
    }

    /**
     * Image hook of the embedder.
     */
    public interface Executor {
    }
}
