/*
 * Queues NotifyEvents and hands them to a single current listener in arrival order. Events added
 * while no listener is set wait in the queue until notifyMe sets one, and that call drains the
 * backlog. notifyMe also retries any pending onTypeRight callback against the new listener.
 */
package com.lantalio.qavpm.watcher.result;

import com.lantalio.qavpm.logger.Timber;

import java.util.ArrayDeque;
import java.util.Queue;

public class WatcherResult implements IWatcherResult {

    //消息队列
    private Queue<NotifyEvent> qEvent = new ArrayDeque<NotifyEvent>(2);

    /**
     * The pending callback and the class it waits for. Both are kept until a listener of exactly
     * that class is set.
     */
    private OnTypeRightCallback mOnTypeRightCallback = null;
    private Class<? extends NotifyListener> mType = null;

    private NotifyListener mListener;

    @Override
    public void addNotifyEvent(NotifyEvent notifyEvent) {
        qEvent.add(notifyEvent);
        notifyIfNeed();

    }

    @Override
    public void notifyMe(NotifyListener listener) {
        Timber.d("现在切换消费者，从(%s)变为(%s) , 目前消息列队中剩余(%d)个任务"
                , getConsumerName(mListener)
                , getConsumerName(listener)
                , qEvent.size());

        mListener = listener;
        notifyIfNeed();
        onTypeRight(mType, mOnTypeRightCallback);
    }

    public String getConsumerName(NotifyListener listener) {
        return listener == null ? "null" : listener.getClass().getSimpleName();
    }

    @Override
    public void dontNotifyMe(NotifyListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    @Override
    public NotifyListener getListener() {
        return mListener;
    }

    @Override
    public void clearEvent() {
        qEvent.clear();
    }

    @Override
    public void onTypeRight(Class<? extends NotifyListener> viewWatcherClass, OnTypeRightCallback onTypeRightCallback) {
        //记录待执行的回调，等消费者类型匹配时执行
        if (viewWatcherClass != null && onTypeRightCallback != null) {
            mType = viewWatcherClass;
            mOnTypeRightCallback = onTypeRightCallback;
        }

        // Requires an exact class match; a subclass does not count. Once the callback has run, the
        // pending pair is cleared so it fires only once.
        if (mListener != null && mListener.getClass().equals(viewWatcherClass)) {
            onTypeRightCallback.onTypeRight(this);
            mType = null;
            mOnTypeRightCallback = null;
        }
    }

    @Override
    public void onTypeRightNow(Class<? extends NotifyListener> viewWatcherClass, OnTypeRightCallback onTypeRightCallback) {
        if (mListener != null && mListener.getClass().equals(viewWatcherClass)) {
            onTypeRightCallback.onTypeRight(this);
        }
    }

    private void notifyIfNeed() {
        if (mListener != null) {
            // The listener is checked again on each turn because nofity may unregister it through
            // dontNotifyMe, which leaves the remaining events queued.
            while (!qEvent.isEmpty() && mListener != null) {
                mListener.nofity(qEvent.poll());
            }
        }
    }
}
