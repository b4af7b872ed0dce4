package com.lantalio.hy.res.utils;

import android.content.Context;

import java.io.File;

public class QunarUtils {

    /**
     * The app's data directory (the parent of its files directory).
     */
    public static File getAppDir(Context context) {
        return context.getFilesDir().getParentFile();
    }
}
