/*
 * Exposes sendScheme to JS as the module QRCTSchemeManager. It hands each request, with the
 * application context and the current activity, to the scheme proxy of the runtime's configure.
 * This class does no URL handling itself.
 */
package com.lantalio.react.modules.scheme;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lantalio.react.base.QRNRuntime;

/**
 * Opens a URL asked for by JS through the configure's SchemeModuleProxy.
 */
public class SchemeModule extends ReactContextBaseJavaModule {

    public SchemeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTSchemeManager";
    }

    @ReactMethod
    public void sendScheme(String url, ReadableMap params, Callback callback) {
        // The configure is read on every call, so it must be set before JS calls this.
        // getCurrentActivity may return null when no activity is in front.
        QRNRuntime.getInstance().getQRNConfigure().getSchemeModuleProxy()
                .sendScheme(getReactApplicationContext(), getCurrentActivity(), url, params, callback);
    }
}
