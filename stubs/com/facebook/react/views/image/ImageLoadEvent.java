// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.views.image;

public class ImageLoadEvent {
    public static final int ON_LOAD = 2;

    public static String eventNameForType(int eventType) {
        if (eventType == ON_LOAD) {
            return "topLoad";
        }
        throw new IllegalStateException("Invalid image event: " + eventType);
    }
}
