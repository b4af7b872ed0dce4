// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.soloader;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads native libraries. The engine's own libraries are this Java stand-in, so they count as
 * loaded; any other name is loaded by the system.
 */
public class SoLoader {
    private static final Set<String> ENGINE_LIBRARIES = new HashSet<>(Arrays.asList(
            "gnustl_shared", "icu_common", "glog", "folly_json", "fb", "jsc", "reactnativejni", "reactnativejnifb",
            "yoga"));
    private static final Set<String> sLoadedLibraries = new HashSet<>();
    private static boolean sInitialized;

    public static class WrongAbiError extends UnsatisfiedLinkError {
    }

    public static synchronized void init(Context context, boolean nativeExopackage) {
        sInitialized = true;
    }

    public static synchronized boolean loadLibrary(String shortName) {
        if (!sInitialized) {
            throw new RuntimeException("SoLoader.init() not yet called");
        }
        if (sLoadedLibraries.contains(shortName)) {
            return false;
        }
        if (!ENGINE_LIBRARIES.contains(shortName)) {
            System.loadLibrary(shortName);
        }
        sLoadedLibraries.add(shortName);
        return true;
    }
}
