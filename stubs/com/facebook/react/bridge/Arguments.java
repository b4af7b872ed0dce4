// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge;

import android.os.Bundle;

import com.cyvabex.core.base.YArguments;

import java.util.List;

import javax.annotation.Nullable;

/**
 * fromJavaArgs hands any argument type it does not list to the embedder's converter; React
 * Native's fromJavaArgs throws a RuntimeException for such a type instead.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /**
     * Converts the arguments of a call to the page's script into one bridge array; lists, arrays
     * and plain objects go through the embedder's converter.
     */
    public static WritableNativeArray fromJavaArgs(Object[] args) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object argument : args) {
            if (argument == null) {
                array.pushNull();
            } else if (argument instanceof Boolean) {
                array.pushBoolean((Boolean) argument);
            } else if (argument instanceof Number) {
                array.pushDouble(((Number) argument).doubleValue());
            } else if (argument instanceof String) {
                array.pushString((String) argument);
            } else if (argument instanceof WritableMap) {
                array.pushMap((WritableMap) argument);
            } else if (argument instanceof WritableArray) {
                array.pushArray((WritableArray) argument);
            } else {
                YArguments.fromJavaArgs(array, argument);
            }
        }
        return array;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else if (value instanceof List) {
                map.putArray(key, fromJavaArgs(((List<?>) value).toArray()));
            } else if (value instanceof Object[]) {
                map.putArray(key, fromJavaArgs((Object[]) value));
            } else {
                throw new IllegalArgumentException("Could not convert " + value.getClass());
            }
        }
        return map;
    }

    public static @Nullable Bundle toBundle(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(readableMap.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, readableMap.getArray(key).toArrayList());
                    break;
            }
        }
        return bundle;
    }
}
