/*
 * Converts React Native bridge maps into fastjson objects through their hash map form, and
 * converts fastjson objects back through ArgumentsExtend.fromJsonToMap.
 */
package com.lantalio.react.utils;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

/**
 * Bridge maps to fastjson objects and back.
 */
public class ReactNativeJson {

    public static JSONObject convertMapToJson(ReadableMap map) {
        return new JSONObject(map.toHashMap());
    }

    public static WritableMap convertJsonToMap(JSONObject json) {
        return ArgumentsExtend.fromJsonToMap(json);
    }
}
