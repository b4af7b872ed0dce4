// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import android.view.View;

public class MeasureSpecAssertions {
    /**
     * Views laid out by the engine are measured with exact sizes only.
     */
    public static void assertExplicitMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == View.MeasureSpec.UNSPECIFIED || heightMode == View.MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException("A catalyst view must have an explicit width and height given to it. "
                    + "This should normally happen as part of the standard catalyst UI framework.");
        }
    }
}
