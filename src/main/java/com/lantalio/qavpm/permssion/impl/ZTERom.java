/*
 * Treats this ROM as running when Build.MANUFACTURER equals the name shown, ignoring case;
 * permission handling is inherited from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;
import android.os.Build;

import com.lantalio.qavpm.permssion.Rom;

/**
 * ZTE.
 */
public class ZTERom extends Rom {

    public ZTERom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return "ZTE".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
