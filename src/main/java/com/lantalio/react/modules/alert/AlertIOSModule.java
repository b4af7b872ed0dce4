/*
 * Registers an empty native module under the JS name AlertManager. No bridge methods are declared
 * here, so JS can call nothing on it.
 */
package com.lantalio.react.modules.alert;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * AlertIOS's module on Android, registered by QMainReactPackage.
 */
public class AlertIOSModule extends ReactContextBaseJavaModule {

    public AlertIOSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AlertManager";
    }
}
