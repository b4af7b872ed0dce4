/*
 * Asks BridgeManager's React Native service whether a view is a React root view.
 */
package com.lantalio.qavpm.bridge;

import android.view.View;

import com.lantalio.qav.bridge.BridgeManager;

public class RNBridge extends Bridge{

    public boolean isReactNativeRootView(View view){
        return BridgeManager.getInstance().getReactNativeService().isReactRootView(view);
    }
}
