// Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 1.3 uses and the Android 35 runtime no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
