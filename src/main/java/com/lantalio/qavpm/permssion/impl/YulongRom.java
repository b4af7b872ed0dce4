/*
 * Reports this ROM as running when Build.MANUFACTURER matches either of the two names shown,
 * ignoring case; all permission handling is inherited from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;
import android.os.Build;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Yulong Coolpad.
 */
public class YulongRom extends Rom {

    public YulongRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return "Yulong".equalsIgnoreCase(Build.MANUFACTURER) || "Coolpad".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
