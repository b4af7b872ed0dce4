// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.soloader;

import android.content.Context;

/**
 * Loads the engine's native libraries. They are this Java stand-in, so each counts as loaded once
 * SoLoader is initialized.
 */
public class SoLoader {
    private static boolean sInitialized;

    public static class WrongAbiError extends UnsatisfiedLinkError {
    }

    public static synchronized void init(Context context, boolean nativeExopackage) {
        sInitialized = true;
    }

    public static synchronized void loadLibrary(String shortName) {
        if (!sInitialized) {
            throw new RuntimeException("SoLoader.init() not yet called");
        }
    }
}
