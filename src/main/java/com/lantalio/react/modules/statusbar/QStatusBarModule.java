/*
 * Registers an empty native module under the JS name QRCTStatusBarManager. No bridge methods are
 * declared here, so JS gets only the module's presence.
 */
package com.lantalio.react.modules.statusbar;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The status bar module, registered by QMainReactPackage.
 */
public class QStatusBarModule extends ReactContextBaseJavaModule {

    public QStatusBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTStatusBarManager";
    }
}
