/*
 * Reports this ROM as running when its OS-version system property is set and non-empty; everything
 * else comes from Rom.
 */
package com.lantalio.qavpm.permssion.impl;

import android.content.Context;

import com.lantalio.qavpm.permssion.Rom;

/**
 * Vivo Funtouch OS.
 */
public class VivoRom extends Rom {

    public VivoRom(Context context) {
        super(context);
    }

    @Override
    public boolean isRuning() {
        return hasSystemProperty("ro.vivo.os.version");
    }
}
