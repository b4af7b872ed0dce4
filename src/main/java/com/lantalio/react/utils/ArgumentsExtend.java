/*
 * Converts fastjson objects and Android bundles into React Native writable maps and arrays,
 * recursing through nested objects, arrays and bundles. fromJsonToMap and fromJsonToArray call
 * each other for nested values. putValue is the shared type switch for map entries and is used by
 * both the JSON path and the bundle path.
 */
package com.lantalio.react.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * Conversions to bridge maps that Arguments lacks: from fastjson objects and from bundles holding
 * any value type.
 */
public class ArgumentsExtend {

    /**
     * Returns a new map. A null json gives an empty map.
     */
    public static WritableMap fromJsonToMap(JSONObject json) {
        return fromJsonToMap(json, Arguments.createMap());
    }

    /**
     * Puts every entry of json into map (replacing equal keys) and returns map.
     */
    public static WritableMap fromJsonToMap(JSONObject json, WritableMap map) {
        if (json != null) {
            for (Map.Entry<String, Object> e : json.entrySet()) {
                putValue(map, e.getKey(), e.getValue());
            }
        }
        return map;
    }

    /**
     * A null json throws NullPointerException in the loop, because nothing checks it first.
     */
    public static WritableArray fromJsonToArray(JSONArray json) {
        WritableArray array = Arguments.createArray();
        for (Object v : json) {
            if (v == null) {
                array.pushNull();
            } else if (v instanceof JSONObject) {
                array.pushMap(fromJsonToMap((JSONObject) v));
            } else if (v instanceof JSONArray) {
                array.pushArray(fromJsonToArray((JSONArray) v));
            } else if (v instanceof Boolean) {
                array.pushBoolean((Boolean) v);
            } else if (v instanceof Integer) {
                array.pushInt((Integer) v);
            } else if (v instanceof Number) {
                array.pushDouble(((Number) v).doubleValue());
            } else {
                // Any other value, such as a String, goes in as its toString text.
                array.pushString(v.toString());
            }
        }
        return array;
    }

    /**
     * Nested bundles become maps; values of other types become their text.
     */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = Arguments.createMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object v = bundle.get(key);
                // Nested bundles are caught here because putValue would turn them into their
                // toString text.
                if (v instanceof Bundle) {
                    map.putMap(key, fromBundle((Bundle) v));
                } else {
                    // Other bundle values, such as arrays or Parcelables, reach putValue's last
                    // branch and become their toString text. A key mapped to null becomes a JS
                    // null.
                    putValue(map, key, v);
                }
            }
        }
        return map;
    }

    /**
     * The branch order matters: Boolean and Integer come before Number, so true stays a boolean
     * and 7 stays an int, while 7L or 7.5f become doubles. JSONObject and JSONArray values recurse
     * into nested maps and arrays.
     */
    private static void putValue(WritableMap map, String key, Object v) {
        if (v == null) {
            map.putNull(key);
        } else if (v instanceof JSONObject) {
            map.putMap(key, fromJsonToMap((JSONObject) v));
        } else if (v instanceof JSONArray) {
            map.putArray(key, fromJsonToArray((JSONArray) v));
        } else if (v instanceof Boolean) {
            map.putBoolean(key, (Boolean) v);
        } else if (v instanceof Integer) {
            map.putInt(key, (Integer) v);
        } else if (v instanceof Number) {
            map.putDouble(key, ((Number) v).doubleValue());
        } else {
            map.putString(key, v.toString());
        }
    }
}
