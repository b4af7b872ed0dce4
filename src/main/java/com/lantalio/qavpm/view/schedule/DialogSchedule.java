/*
 * Base for per-window helpers: it holds the window a schedule object serves.
 */
package com.lantalio.qavpm.view.schedule;

import com.lantalio.qavpm.view.BaseWindow;

public class DialogSchedule<T extends BaseWindow> {

    protected T mDialog;

    public DialogSchedule(T dialog) {
        this.mDialog = dialog;
    }
}
