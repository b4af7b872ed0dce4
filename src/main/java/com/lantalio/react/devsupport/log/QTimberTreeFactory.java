package com.lantalio.react.devsupport.log;

import android.util.Log;

import com.cyvabex.core.log.Timber;

/**
 * Trees for the log settings: 1 prints to logcat, 2 sends to the log server; both keep only the
 * tags the filter cares for.
 */
public class QTimberTreeFactory {

    public static final int TREE_LOGCAT = 1;
    public static final int TREE_SERVER = 2;

    public static Timber.Tree buyTree(int type) {
        if (type == TREE_SERVER) {
            return new Timber.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable t) {
                    ReactLogManager.getInstance().log(priority, tag, message);
                }
            };
        }
        return new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (ReactLogManager.getInstance().isCared(tag)) {
                    Log.println(priority, tag == null ? "YRN" : tag, message);
                }
            }
        };
    }
}
