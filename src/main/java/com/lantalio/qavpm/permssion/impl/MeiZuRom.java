/*
 * Reports this ROM as running when the lowercased Build.DISPLAY contains its name anywhere;
 * permission handling is inherited from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;
import android.os.Build;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Meizu Flyme.
 */
public class MeiZuRom extends Rom {

    public MeiZuRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
