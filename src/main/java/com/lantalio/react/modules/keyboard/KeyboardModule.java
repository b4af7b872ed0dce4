/*
 * Registers an empty native module under the JS name QRCTKeyboard. No bridge methods are declared
 * here, so JS gets only the module's presence.
 */
package com.lantalio.react.modules.keyboard;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The keyboard module, registered by QMainReactPackage.
 */
public class KeyboardModule extends ReactContextBaseJavaModule {

    public KeyboardModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTKeyboard";
    }
}
