/*
 * Reports this ROM as running when its ROM-version system property holds a non-empty value; the
 * rest is inherited from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Oppo ColorOS.
 */
public class OppoRom extends Rom {

    public OppoRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return hasSystemProperty("ro.build.version.opporom");
    }
}
