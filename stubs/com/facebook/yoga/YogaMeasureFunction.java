// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.yoga;

public interface YogaMeasureFunction {
    /**
     * Returns the size packed by YogaMeasureOutput.make.
     */
    long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
