/*
 * Reports this ROM as running when its identifying system property has a non-empty value; all
 * permission handling comes from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;

import com.lantalio.qavpm.permssion.Rom;

/**
 * LeEco EUI.
 */
public class EUIRom extends Rom {

    public EUIRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return hasSystemProperty("ro.letv.eui");
    }
}
