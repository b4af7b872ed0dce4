package com.lantalio.qavpm.permssion;

/**
 * One permission of a ROM's policy and the state read for it.
 */
public class Permission {
    /**
     * The overlay (floating window) permission.
     */
    public static final int SYSTEM_ALERT_WINDOW = 4;

    public PermissionState mState;

    public Permission(PermissionState state) {
        mState = state;
    }
}
