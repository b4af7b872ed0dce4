// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.views.view;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The page's plain container view, "RCTView".
 */
public class ReactViewManager extends ViewGroupManager<FrameLayout> {

    @Override
    public String getName() {
        return "RCTView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }

    @ReactProp(name = "backgroundColor", customType = "Color")
    public void setBackgroundColor(FrameLayout view, int backgroundColor) {
        view.setBackgroundColor(backgroundColor);
    }
}
