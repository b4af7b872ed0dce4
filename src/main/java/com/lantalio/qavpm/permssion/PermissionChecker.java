/*
 * Decides whether the app may draw overlay windows and warns the user when it may not.
 * checkPermission asks RomFactory for a vendor Rom and reads its SYSTEM_ALERT_WINDOW policy. When
 * no Rom matches, it falls back to a reflective AppOps query instead. A negative result triggers
 * showTip. The outcome is kept in static fields, so checkPermissionOnce runs the real check only
 * the first time and afterwards returns the stored answer.
 */
package com.lantalio.qavpm.permssion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Binder;
import android.widget.Toast;

import java.lang.reflect.Method;

public class PermissionChecker {

    /**
     * Cleared by the first checkPermission call and never set back to true, so every later
     * checkPermissionOnce call returns sHasPermission.
     */
    private static boolean isNeedCheck = true;

    private static boolean sHasPermission = false;

    public static boolean isNeedCheckPermission() {
        return isNeedCheck;
    }

    public static boolean checkPermissionOnce(Context context) {
        if (!isNeedCheckPermission()) {
            return sHasPermission;
        } else {
            return checkPermission(context);
        }
    }

    public static boolean checkPermission(final Context context) {
        // Cleared before the check runs, so if the check throws, later checkPermissionOnce calls
        // report the default false instead of retrying.
        isNeedCheck = false;
        boolean hasPermission = false;
        Rom rom = RomFactory.createRom(context);
        if (rom == null) {
            // no known ROM: fall back to the AppOps check
            hasPermission = getAppOps(context);
        } else {
            Permission policy = rom.getPermissionPolicy(false).getPermission(Permission.SYSTEM_ALERT_WINDOW);
            // Only FORBIDDEN counts as denied; ALLOWED, ASKED and UNKNOWN are all treated as
            // granted.
            if (policy.mState == PermissionState.FORBIDDEN) {
                hasPermission = false;
            } else {
                hasPermission = true;
            }
        }

        if (!hasPermission) {
            sHasPermission = false;
            showTip(context, rom);
            return false;
        }

        sHasPermission = true;
        return true;
    }

    static void showTip(Context context, final Rom rom) {
        // Dialogs need an Activity window, so any other context gets a long Toast instead.
        if (context instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("需要悬浮窗权限才可以看到QAV小球!");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // rom is null when the AppOps fallback was used; then the button only
                    // dismisses the dialog.
                    if (rom != null) {
                        rom.openSystemSettings(Permission.SYSTEM_ALERT_WINDOW);
                    }
                    dialog.dismiss();
                }
            }).setNeutralButton("就不用", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            Toast.makeText(context, "您可能没有开启悬浮窗权限,可能无法看到QAV小球!",
                Toast.LENGTH_LONG).show();
        }
    }

    static boolean getAppOps(Context context) {
        boolean retVal = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);

            if (object != null) {
                Class managerClass = object.getClass();
                Class[] parameterTypes = new Class[3];
                parameterTypes[0] = Integer.TYPE;
                parameterTypes[1] = Integer.TYPE;
                parameterTypes[2] = String.class;
                // checkOp(int, int, String) is looked up by reflection; a missing method, a failed
                // invoke or a null result ends in the catch and leaves retVal false.
                Method method = managerClass.getMethod("checkOp", parameterTypes);
                if (method != null) {
                    Object[] args = new Object[3];
                    args[0] = Integer.valueOf(AppOpsManagerHelper.OP_SYSTEM_ALERT_WINDOW);
                    args[1] = Binder.getCallingUid();
                    args[2] = context.getPackageName();
                    int mode = (Integer) method.invoke(object, args);
                    // Every mode but MODE_ALLOWED is treated as denied.
                    if (mode != AppOpsManager.MODE_ALLOWED) {
                        retVal = false;
                    } else {
                        retVal = true;
                    }
                }
            }
        } catch (Exception ignore) {

        }
        return retVal;
    }
}
