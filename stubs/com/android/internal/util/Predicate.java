// Stand-in for the framework's hidden Predicate, gone from Android 10 on, which Fresco 1.3 still calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
