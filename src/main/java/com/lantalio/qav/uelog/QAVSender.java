/*
 * Base class for log uploaders. Subclasses supply the upload parameter and the sending of a
 * directory's files, and they can call isNetworkConnected to check the active network first.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Uploads the rolled log files of a directory.
 */
public abstract class QAVSender {

    protected abstract String getCparam(Context context);

    public abstract void sendLog(Context context, File logFileDir);

    protected boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
