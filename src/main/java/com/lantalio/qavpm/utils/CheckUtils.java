/*
 * Null-safe emptiness tests for collections, maps, character sequences and arrays, plus a helper
 * that reports whether any of several values is empty.
 */
package com.lantalio.qavpm.utils;

import java.util.Collection;
import java.util.Map;

public class CheckUtils {

    public static boolean isEmpty(Object val) {
        // Starts as true so that null counts as empty.
        boolean result = true;

        if (val != null) {
            if (val instanceof Collection) {
                result = ((Collection) val).isEmpty();
            } else if (val instanceof Map) {
                result = ((Map) val).isEmpty();
            } else if (val instanceof CharSequence) {
                CharSequence cs = (CharSequence) val;
                result = cs.length() == 0;
            } else if(val.getClass().isArray()) {
                if(val instanceof Object[]) {
                    result = ((Object[]) val).length == 0;
                } else if(val instanceof int[]) {
                    result = ((int[]) val).length == 0;
                } else if(val instanceof long[]) {
                    result = ((long[]) val).length == 0;
                } else if(val instanceof short[]) {
                    result = ((short[]) val).length == 0;
                } else if(val instanceof double[]) {
                    result = ((double[]) val).length == 0;
                } else if(val instanceof float[]) {
                    result = ((float[]) val).length == 0;
                } else if(val instanceof boolean[]) {
                    result = ((boolean[]) val).length == 0;
                } else if(val instanceof char[]) {
                    result = ((char[]) val).length == 0;
                } else if(val instanceof byte[]) {
                    result = ((byte[]) val).length == 0;
                } else {
                    result = false;
                }
            } else {
                // Any other non-null object is treated as present.
                result = false;
            }
        }

        return result;
    }

    public static boolean isExist(Object val) {
        return !isEmpty(val);
    }

    public static <T> boolean isContainsEmpty(T...data) {
        boolean result = true;

        // No arguments, or a null array, gives true. isContainsEmpty("a", "") is true because the
        // second value is empty, and isContainsEmpty("a", "b") is false.
        if(!isEmpty(data)) {
            for(T t : data) {
                if(isEmpty(t)) return true;
            }
            result = false;
        }

        return result;
    }
}
