/*
 * String tags naming the JS interface a request or response belongs to.
 */
package com.lantalio.qavpm.bridge;

public @interface Interface {

    String value() default "";

    String name() default "";

    String request() default "";

    String response() default "";

}
