package com.lantalio.qavpm.listener;

import android.view.View;

import com.lantalio.qavpm.watcher.result.IWatcherResult;

/**
 * Receives pointer events from the view watcher as it passes over or leaves views.
 */
public interface DetectViewListener {

    /**
     * 指针覆盖view
     * @param view 被覆盖的view
     * @param watcherResult 监听结果
     * @param touchUp 是否离开屏幕了，false为一闪而过，true为准备loading
     */
    void onOverView(View view, IWatcherResult watcherResult, boolean touchUp);

    /**
     * 指针偏离view
     */
    void onDeviteView();
}
