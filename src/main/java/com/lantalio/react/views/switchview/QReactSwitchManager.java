/*
 * Lets React Native create plain Android Switch widgets, one new Switch per view instance, with no
 * props of its own.
 */
package com.lantalio.react.views.switchview;

import android.widget.Switch;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The switch view manager, registered by QMainReactPackage.
 */
public class QReactSwitchManager extends SimpleViewManager<Switch> {

    @Override
    public String getName() {
        // JavaScript asks for this view by this name.
        return "QSwitchAndroid";
    }

    @Override
    protected Switch createViewInstance(ThemedReactContext reactContext) {
        return new Switch(reactContext);
    }
}
