/*
 * Native module QRCTQPManager. Its one bridge method looks up a package version through
 * QReactNative.getQPVersion and hands it to a JS callback.
 */
package com.lantalio.react.modules.qpversion;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lantalio.react.QReactNative;

/**
 * Tells JS the version of an offline package (-1 when there is none).
 */
public class QPModule extends ReactContextBaseJavaModule {

    public QPModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTQPManager";
    }

    @ReactMethod
    public void getQPVersion(String hybridId, Callback callback) {
        // The callback is invoked once, on the calling thread, with the version as its only
        // argument. React Native lets a JS callback run only once.
        callback.invoke(QReactNative.getQPVersion(hybridId));
    }
}
