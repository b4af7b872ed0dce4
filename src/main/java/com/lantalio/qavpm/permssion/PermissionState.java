package com.lantalio.qavpm.permssion;

/**
 * PermissionChecker only tells FORBIDDEN apart; every other state counts as granted.
 */
public enum PermissionState {

    ALLOWED, //权限被允许
    FORBIDDEN, //权限被禁止
    ASKED, //需要弹询问窗口
    UNKNOWN, //未知
}
