package com.cyvabex.core.base;

import java.lang.reflect.Method;

/**
 * Holds the delegator that the bridge reports its timer and JS/native call messages to.
 */
public final class YLogCenter {

    private static volatile Delegator sDelegator;

    private YLogCenter() {
    }

    public static void newDelegator(Delegator delegator) {
        sDelegator = delegator;
    }

    /**
     * Null until a delegator is set.
     */
    public static Delegator getDelegator() {
        return sDelegator;
    }

    public interface Delegator {
        void logTimerMessage(String message, Object... args);

        void logNativeToJs(Object... args);

        void logNativeToJs(Method method, Object... args);

        void logJsToNative(Method method, Object... args);
    }
}
