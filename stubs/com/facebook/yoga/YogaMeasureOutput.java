// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.yoga;

public class YogaMeasureOutput {
    public static long make(float width, float height) {
        return ((long) Float.floatToRawIntBits(width)) << 32 | Float.floatToRawIntBits(height);
    }
}
