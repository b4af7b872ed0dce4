/*
 * Annotation kept at runtime so reflection can read it from methods, fields and parameters; its
 * optional string value defaults to empty.
 */
package com.lantalio.qavpm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface PatchMethod {
   String value() default "";
}
