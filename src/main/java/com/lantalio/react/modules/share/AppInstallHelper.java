/*
 * Checks whether a given activity of another app exists by asking the package manager for that
 * activity's info.
 */
package com.lantalio.react.modules.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallHelper {

    /**
     * Whether the app with that package is installed and has that activity.
     */
    public static boolean isInstalled(Context context, String packageName, String activityClass) {
        // A null context counts as not installed instead of throwing.
        if (context == null) {
            return false;
        }
        try {
            // Flags of 0 ask for no extra metadata. Only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getActivityInfo(new ComponentName(packageName, activityClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
