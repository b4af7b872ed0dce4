// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge;

/**
 * A function of the page's script handed to a native method; invoke calls it back once.
 */
public interface Callback {
    void invoke(Object... args);
}
