/*
 * Throws AssertionError, an Error rather than an Exception, when a value is null or a condition is
 * false. assertNotNull returns its argument so that it can be used inline.
 */
package com.lantalio.react.utils;

public class AssertUtil {

    public static <T> T assertNotNull(T object) {
        if (object == null) {
            throw new AssertionError("Expected object to not be null!");
        }
        return object;
    }

    public static void assertCondition(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
