/*
 * Reads an app op's mode for this app's uid and package through reflection on
 * AppOpsManager.checkOpNoThrow, looking the Method up once and keeping it in a static field.
 */
package com.lantalio.qavpm.permssion;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * Reads an app-op's mode for this app through the hidden AppOpsManager.checkOpNoThrow(int, int, String).
 */
public class AppOpsManagerHelper {
    public static final int OP_SYSTEM_ALERT_WINDOW = 24;
    public static final int MODE_UNKNOWN = -1;

    private static Method sCheckOp;

    public static synchronized void init() {
        if (sCheckOp == null) {
            try {
                sCheckOp = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            } catch (Throwable ignore) {
            }
        }
    }

    public static int checkOp(Context context, int op) {
        init();
        try {
            Object manager = context.getSystemService(Context.APP_OPS_SERVICE);
            // Outside a binder call getCallingUid gives this process's own uid; if init found no
            // method, invoking on the null field throws and the catch returns MODE_UNKNOWN.
            return (Integer) sCheckOp.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Throwable e) {
            return MODE_UNKNOWN;
        }
    }
}
