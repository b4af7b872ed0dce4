// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

public class ViewDefaults {
    public static final float FONT_SIZE_SP = 14.0f;
}
