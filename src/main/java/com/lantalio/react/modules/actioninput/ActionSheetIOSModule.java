/*
 * Registers an empty native module under the JS name ActionSheetManager. The class declares no
 * bridge methods, so JS sees the module but can call nothing on it.
 */
package com.lantalio.react.modules.actioninput;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * ActionSheetIOS's module on Android, registered by QMainReactPackage.
 */
public class ActionSheetIOSModule extends ReactContextBaseJavaModule {

    public ActionSheetIOSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ActionSheetManager";
    }
}
