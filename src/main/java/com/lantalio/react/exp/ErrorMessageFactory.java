package com.lantalio.react.exp;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * The error value handed to JS callbacks: {code, msg} (codes in ErrorConstants).
 */
public class ErrorMessageFactory {

    public static WritableMap create(int code, String msg) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        map.putString("msg", msg);
        return map;
    }
}
