/*
 * Base for ROM detection: each subclass decides isRuning from build fields or system properties,
 * while this class reads permission states and opens the overlay settings page.
 * getPermissionPolicy hands out a PermissionPolicy that reads a state through readState the first
 * time a permission is asked for and then keeps it, so a state stays as first read until the
 * policy is rebuilt with force.
 */
package com.lantalio.qavpm.permssion;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import java.lang.reflect.Method;

/**
 * A vendor ROM: whether it is the one running, the state of its permissions and its settings page.
 */
public abstract class Rom {
    protected final Context mContext;
    private PermissionPolicy mPolicy;

    public Rom(Context context) {
        mContext = context;
    }

    public abstract boolean isRuning();

    /**
     * States are read once and kept; force reads them again.
     */
    public PermissionPolicy getPermissionPolicy(boolean force) {
        if (mPolicy == null || force) {
            mPolicy = new PermissionPolicy();
        }
        return mPolicy;
    }

    protected PermissionState readState(int permission) {
        if (permission != Permission.SYSTEM_ALERT_WINDOW) {
            return PermissionState.UNKNOWN;
        }
        int mode = AppOpsManagerHelper.checkOp(mContext, AppOpsManagerHelper.OP_SYSTEM_ALERT_WINDOW);
        // Any mode not listed, MODE_DEFAULT included, falls to ASKED; the helper's -1 means the
        // reflective read failed.
        switch (mode) {
            case AppOpsManager.MODE_ALLOWED:
                return PermissionState.ALLOWED;
            case AppOpsManager.MODE_IGNORED:
            case AppOpsManager.MODE_ERRORED:
                return PermissionState.FORBIDDEN;
            case AppOpsManagerHelper.MODE_UNKNOWN:
                return PermissionState.UNKNOWN;
            default:
                return PermissionState.ASKED;
        }
    }

    public void openSystemSettings(int permission) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mContext.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK lets the settings page start from a context that is not an
        // activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Reads the hidden android.os.SystemProperties.get by reflection; a missing or empty value, or
     * any failure of the lookup, counts as absent.
     */
    protected static boolean hasSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value != null && value.length() > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * An inner class, so each policy reads through its own Rom's readState; the SparseArray keyed
     * by permission id is the cache.
     */
    public class PermissionPolicy {
        private final SparseArray<Permission> mPermissions = new SparseArray<>();

        public Permission getPermission(int permission) {
            Permission p = mPermissions.get(permission);
            if (p == null) {
                p = new Permission(readState(permission));
                mPermissions.put(permission, p);
            }
            return p;
        }
    }
}
