package com.lantalio.qavpm.permssion;

/**
 * One permission of a ROM's policy and the state read for it.
 */
public class Permission {
    /**
     * The overlay (floating window) permission.
     */
    public static final int SYSTEM_ALERT_WINDOW = 4;

    public final int mId;
    public PermissionState mState;

    public Permission(int id, PermissionState state) {
        mId = id;
        mState = state;
    }
}
