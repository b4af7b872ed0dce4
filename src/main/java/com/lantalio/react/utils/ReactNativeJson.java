package com.lantalio.react.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

/**
 * Bridge maps to fastjson objects and back.
 */
public class ReactNativeJson {

    public static JSONObject convertMapToJson(ReadableMap map) {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Null:
                    json.put(key, null);
                    break;
                case Boolean:
                    json.put(key, map.getBoolean(key));
                    break;
                case Number:
                    json.put(key, map.getDouble(key));
                    break;
                case String:
                    json.put(key, map.getString(key));
                    break;
                case Map:
                    json.put(key, convertMapToJson(map.getMap(key)));
                    break;
                case Array:
                    json.put(key, convertArrayToJson(map.getArray(key)));
                    break;
            }
        }
        return json;
    }

    public static JSONArray convertArrayToJson(ReadableArray array) {
        JSONArray json = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    json.add(null);
                    break;
                case Boolean:
                    json.add(array.getBoolean(i));
                    break;
                case Number:
                    json.add(array.getDouble(i));
                    break;
                case String:
                    json.add(array.getString(i));
                    break;
                case Map:
                    json.add(convertMapToJson(array.getMap(i)));
                    break;
                case Array:
                    json.add(convertArrayToJson(array.getArray(i)));
                    break;
            }
        }
        return json;
    }

    public static WritableMap convertJsonToMap(JSONObject json) {
        return ArgumentsExtend.fromJsonToMap(json);
    }
}
