/*
 * Treats this ROM as running when hasSystemProperty finds a non-empty value for its version
 * property; the rest is inherited from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Lenovo VIBE UI.
 */
public class VIBEUIRom extends Rom {

    public VIBEUIRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return hasSystemProperty("ro.lenovo.lvp.version");
    }
}
