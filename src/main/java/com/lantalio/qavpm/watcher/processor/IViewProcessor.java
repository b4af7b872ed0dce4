/*
 * Defines what a watcher needs from each processor. A processor says whether it handles a touched
 * View and builds an IWatcherResult for it. Some processors can also cycle through several
 * candidate views, started and stopped through the multiple-state calls.
 */
package com.lantalio.qavpm.watcher.processor;

import android.view.View;

import com.lantalio.qavpm.watcher.result.IWatcherResult;

public interface IViewProcessor
{
    /**
     * Sentinel for a coordinate that was not supplied; QRNViewProcessor keeps its last point when
     * given this value.
     */
    public static final int INVALID_AXIS = -1;

    /**
     * 是否处理该View
     */
    boolean careView(View view, float x, float y);

    /**
     * 获取处理结果
     */
    IWatcherResult fetchResult(View view, boolean needAllInfo);

    /**
     * 是否支持多个ItemView选择
     */
    boolean isSupportMultipleState();

    /**
     * 订阅UI切换的事件,关于点心轮询
     */
    void subscribeMultipleState();

    /**
     * 取消点心轮询事件的订阅
     */
    void unsubscribeMultipleState();
}
