// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager.events;

import android.view.MotionEvent;
import android.view.View;

public class NativeGestureUtil {
    /**
     * A native view took over a gesture. The stand-in's root views pass no touches to the page's
     * script, so there is no script touch to cancel.
     */
    public static void notifyNativeGestureStarted(View view, MotionEvent event) {
    }
}
