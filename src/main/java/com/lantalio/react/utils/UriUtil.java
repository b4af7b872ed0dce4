package com.lantalio.react.utils;

import android.net.Uri;

import com.lantalio.react.env.QGlobalEnv;

public class UriUtil {

    /**
     * The file path behind a file: or media store content: URI, null when unknown.
     */
    public static String getPath(Uri uri) {
        return QBitmapUtil.getRealFilePathFromUri(QGlobalEnv.getInstance().getApplication(), uri);
    }
}
