// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge;

/**
 * A module of the page's script that native code calls through ReactContext.getJSModule.
 */
public interface JavaScriptModule {
}
