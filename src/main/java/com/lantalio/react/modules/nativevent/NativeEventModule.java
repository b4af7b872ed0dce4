package com.lantalio.react.modules.nativevent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * JS replies to native events (as receiveScheme) through here, by the callbackId the event carried.
 */
public class NativeEventModule extends ReactContextBaseJavaModule {

    public NativeEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTNativeEventManager";
    }

    @ReactMethod
    public void sendNativeEvent(String callbackId, ReadableMap data) {
        QNativeEventManager.getInstance().sendNativeEvent(callbackId, data);
    }
}
