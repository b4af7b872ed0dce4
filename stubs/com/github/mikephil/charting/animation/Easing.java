// Stand-in for MPAndroidChart 2.2.x (not served here): only the members the overlay calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;

public class Easing {
    public enum EasingOption {
        EaseInOutBounce
    }

    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        return option == EasingOption.EaseInOutBounce ? new BounceInterpolator() : new AccelerateDecelerateInterpolator();
    }
}
