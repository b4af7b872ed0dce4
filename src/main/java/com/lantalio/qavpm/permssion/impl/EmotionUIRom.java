/*
 * Treats this ROM as running when hasSystemProperty finds a non-empty value for its version
 * property; everything else is inherited.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Huawei EMUI.
 */
public class EmotionUIRom extends Rom {

    public EmotionUIRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return hasSystemProperty("ro.build.version.emui");
    }
}
