package com.lantalio.react.devsupport;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

public class SystemWindowPermissionChecker {

    /**
     * Whether the app may draw over other apps (always before Android M).
     */
    public static boolean hasSystemWindowPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }
}
