/*
 * Runtime-retained class annotation naming what a bridge needs, read to build its failure message.
 */
package com.lantalio.qavpm.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BridgeRequire {
    String atom() default "";
    String compile() default "";
}
