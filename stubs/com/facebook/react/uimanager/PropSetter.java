// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Applies props through the @ReactProp setters of a view manager or a shadow node.
 */
class PropSetter {

    /**
     * With a view, setters take (view, value); without one, (value).
     */
    static void apply(Object target, Object view, ReadableMap props) {
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String name = it.nextKey();
            for (Method method : target.getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                Class<?>[] types = method.getParameterTypes();
                // Only @ReactProp setters are matched here; @ReactPropGroup setters, which React
                // Native also applies, are skipped.
                if (prop == null || !prop.name().equals(name) || types.length != (view == null ? 1 : 2)) {
                    continue;
                }
                Object value = value(props, name, types[types.length - 1], prop);
                try {
                    if (view == null) {
                        method.invoke(target, value);
                    } else {
                        method.invoke(target, view, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Error while updating prop " + name, e.getCause());
                }
            }
        }
    }

    private static Object value(ReadableMap props, String name, Class<?> type, ReactProp prop) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) {
            return isNull ? prop.defaultBoolean() : props.getBoolean(name);
        } else if (type == int.class) {
            return isNull ? prop.defaultInt() : (int) (long) props.getDouble(name);
        } else if (type == float.class) {
            return isNull ? prop.defaultFloat() : (float) props.getDouble(name);
        } else if (isNull) {
            return null;
        } else if (type == Integer.class) {
            return (int) (long) props.getDouble(name);
        } else if (type == String.class) {
            return props.getString(name);
        } else if (type == ReadableMap.class) {
            return props.getMap(name);
        } else if (type == ReadableArray.class) {
            return props.getArray(name);
        }
        // This stub throws for double and Boolean setter types, which React Native accepts.
        throw new IllegalArgumentException("Unsupported prop type " + type + " of " + name);
    }
}
