/*
 * Reports this ROM as running when Build.MANUFACTURER equals the vendor name shown, ignoring case;
 * all permission handling comes from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;
import android.os.Build;

import com.lantalio.qavpm.permssion.Rom;

/**
 * HTC Sense.
 */
public class HTCRom extends Rom {

    public HTCRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return "HTC".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
