/*
 * Registers a JS component named QRCTCameraView whose instances are each a plain SurfaceView, with
 * no props handled here.
 */
package com.lantalio.react.views.cameraview;

import android.view.SurfaceView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The camera preview view manager, registered by QMainReactPackage.
 */
public class ReactCameraViewManager extends SimpleViewManager<SurfaceView> {

    @Override
    public String getName() {
        // JS must use exactly this name to get this view.
        return "QRCTCameraView";
    }

    @Override
    protected SurfaceView createViewInstance(ThemedReactContext reactContext) {
        return new SurfaceView(reactContext);
    }
}
