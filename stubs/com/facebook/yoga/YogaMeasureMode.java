// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.yoga;

public enum YogaMeasureMode {
    UNDEFINED,
    EXACTLY,
    AT_MOST
}
