/*
 * Holds a detection event in public mutable fields: the source view, an optional watcher result
 * and a selected flag. Each constructor fills more fields, and the rest stay null or false.
 */
package com.lantalio.qavpm.listener;

import android.view.View;

import com.lantalio.qavpm.watcher.result.IWatcherResult;

public class AboveEvent {

    public AboveEvent(View source) {
        this.source = source;
    }

    public AboveEvent(View source, IWatcherResult watcherResult) {
        this.source = source;
        this.watcherResult = watcherResult;
    }

    public AboveEvent(View source, IWatcherResult watcherResult, boolean selected) {
        this.source = source;
        this.watcherResult = watcherResult;
        this.selected = selected;
    }

    public View source;
    public IWatcherResult watcherResult;
    public boolean selected;
}
