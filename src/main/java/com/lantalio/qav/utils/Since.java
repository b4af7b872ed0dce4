package com.lantalio.qav.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The SDK version that introduced a type.
 */
@Target(ElementType.TYPE)
public @interface Since {
    int atomVersion();

    String compileVersion();
}
