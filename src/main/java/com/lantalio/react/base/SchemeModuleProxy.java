package com.lantalio.react.base;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

/**
 * Opens a URL asked for by JS and answers the JS callback.
 */
public interface SchemeModuleProxy {

    void sendScheme(ReactApplicationContext context, Activity activity, String url, ReadableMap params, Callback callback);
}
