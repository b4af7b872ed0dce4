/*
 * Treats this ROM as running when its version-name system property is set and non-empty;
 * everything else comes from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Xiaomi MIUI.
 */
public class MiuiRom extends Rom {

    public MiuiRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return hasSystemProperty("ro.miui.ui.version.name");
    }
}
