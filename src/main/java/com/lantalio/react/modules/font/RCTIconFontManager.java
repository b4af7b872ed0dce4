/*
 * Registers an empty native module under the JS name QRCTIconFontManager. No bridge methods are
 * declared here, so JS gets only the module's presence.
 */
package com.lantalio.react.modules.font;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The icon font module, registered by QMainReactPackage.
 */
public class RCTIconFontManager extends ReactContextBaseJavaModule {

    public RCTIconFontManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTIconFontManager";
    }
}
