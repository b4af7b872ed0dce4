/*
 * Fallback processor that accepts every View and reports it at once, as one NormalViewNotifyEvent
 * in a new WatcherResult. It has no multiple-state cycling, so both subscribe calls throw.
 */
package com.lantalio.qavpm.watcher.processor;

import android.view.View;

import com.lantalio.qavpm.watcher.result.IWatcherResult;
import com.lantalio.qavpm.watcher.result.NormalViewNotifyEvent;
import com.lantalio.qavpm.watcher.result.WatcherResult;

/**
 * 普通的View处理器
 */
public class NormalViewProcessor implements IViewProcessor {

    private IWatcherResult mWatchResult;

    @Override
    public boolean careView(View view, float x, float y) {
        // 对于普通的View来说，是全部接受的
        return true;
    }

    @Override
    public IWatcherResult fetchResult(View view, boolean needAllInfo) {
        // A fresh result on every call, so events from an earlier fetch are never carried over;
        // the field only holds the latest result.
        mWatchResult = new WatcherResult();
        mWatchResult.addNotifyEvent(new NormalViewNotifyEvent(view));
        return mWatchResult;
    }

    @Override
    public boolean isSupportMultipleState() {
        return false;
    }

    /**
     * isSupportMultipleState returns false, so callers must check it before calling this or
     * unsubscribeMultipleState, which throw UnsupportedOperationException.
     */
    @Override
    public void subscribeMultipleState() {
        throw new UnsupportedOperationException("不支持的操作");
    }

    @Override
    public void unsubscribeMultipleState() {
        throw new UnsupportedOperationException("不支持的操作");
    }

}
