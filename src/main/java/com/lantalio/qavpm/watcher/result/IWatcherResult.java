/*
 * Declares the contract between watchers that produce events and the one listener that consumes
 * them. Events are queued with addNotifyEvent and handed to the listener set through notifyMe.
 * onTypeRight lets a caller run a callback once the current listener is of a given class.
 * NotifyEvent describes a touched view through its ids, page id, on-screen rect, index and texts,
 * and NotifyTouchObject bundles the id, index and rect for reporting.
 */
package com.lantalio.qavpm.watcher.result;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

public interface IWatcherResult {

    /**
     * 每次触发事件，生成一个NotifyEvent给Result
     */
    public void addNotifyEvent(NotifyEvent notifyEvent);

    /**
     * 切换消费者或申请新的消费者
     */
    public void notifyMe(NotifyListener listener);

    /**
     * 撤销监听
     */
    public void dontNotifyMe(NotifyListener listener);

    /**
     * 获取当前消费者
     */
    public NotifyListener getListener();

    /**
     * 消息队列全部舍弃
     */
    public void clearEvent();

    /**
     * 当某个消费者存在成功以后， 执行回调
     */
    public void onTypeRight(Class<? extends NotifyListener> viewWatcherClass, OnTypeRightCallback onTypeRightCallback);

    /**
     * 立即执行
     */
    public void onTypeRightNow(Class<? extends NotifyListener> viewWatcherClass , OnTypeRightCallback onTypeRightCallback);

    /**
     * Receives the result object itself, so the callback can inspect the current listener or act
     * on the queue.
     */
    public interface OnTypeRightCallback {
        /**
         * 当消费者成功之后, 该接口提供判断
         */
        void onTypeRight(IWatcherResult wresult);
    }

    /**
     * Watcher的结果类
     * <p/>
     * 单次消费地进行消息消费
     */
    public interface NotifyListener {
        /**
         * 传递不同的 NotifyEvent
         */
        public void nofity(NotifyEvent notifyEvent);

    }

    public interface NotifyEvent {
        //View 相关
        public View getCurrentView();

        public List<String> getCurrentViewId();

        public String getCurrentContextId();

        public Rect getViewRectInDisplay();

        public String getKeyIndex();

        public String getRuledKeyTexts();

        public String getDisplayTexts();

        public boolean isNativeView();
        public NotifyTouchObject getTouchObject();
    }

    /**
     * Plain mutable holder that the event implementations fill from their own id, index and rect.
     */
    public static class NotifyTouchObject {

        public String id;

        public String index;

        public Rect viewRectInDisplay;

    }
}
