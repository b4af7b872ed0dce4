/*
 * Registers a React Native module under the JS name QRCTTextInputPatch. It declares no bridge
 * methods, so JS gets only an empty module object.
 */
package com.lantalio.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The text input patch module, registered by QMainReactPackage.
 */
public class TextInputPatchModule extends ReactContextBaseJavaModule {

    public TextInputPatchModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTTextInputPatch";
    }
}
