/*
 * Reports this ROM as running when Build.MANUFACTURER matches the vendor name shown, in any letter
 * case; permission handling comes from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;
import android.os.Build;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Samsung.
 */
public class SamsungRom extends Rom {

    public SamsungRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
