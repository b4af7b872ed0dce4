// Stand-in for the platform's hidden com.android.internal.util.Predicate, which ACRA 4.9.2 uses and Android 15 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
