// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.JavaJSExecutor;

/**
 * Hands the script to an executor outside the process (a remote debugger).
 */
public class ProxyJavaScriptExecutor extends JavaScriptExecutor {
    public static class Factory implements JavaScriptExecutor.Factory {
        private final JavaJSExecutor.Factory mJavaJSExecutorFactory;

        public Factory(JavaJSExecutor.Factory javaJSExecutorFactory) {
            mJavaJSExecutorFactory = javaJSExecutorFactory;
        }

        @Override
        public JavaScriptExecutor create() throws Exception {
            return new ProxyJavaScriptExecutor(mJavaJSExecutorFactory.create());
        }
    }

    private JavaJSExecutor mJavaJSExecutor;

    public ProxyJavaScriptExecutor(JavaJSExecutor executor) {
        mJavaJSExecutor = executor;
    }

    @Override
    public void close() {
        if (mJavaJSExecutor != null) {
            mJavaJSExecutor.close();
            mJavaJSExecutor = null;
        }
    }
}
