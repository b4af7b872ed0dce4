package com.lantalio.react.base;

public class QRNConstant {

    /**
     * Component opened when the caller names none.
     */
    public static final String MODULE_NAME = "naive";
}
