// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.cxxbridge;

/**
 * Where the page's script would run. The stand-in runs none; an executor only holds what its
 * factory connected.
 */
public abstract class JavaScriptExecutor {
    public interface Factory {
        JavaScriptExecutor create() throws Exception;
    }

    public void close() {
    }
}
