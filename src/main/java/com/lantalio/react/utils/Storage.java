package com.lantalio.react.utils;

import android.content.Context;

import java.io.File;

public class Storage {

    /**
     * The app's private files directory.
     */
    public static File getFileDir(Context context) {
        return context.getFilesDir();
    }
}
