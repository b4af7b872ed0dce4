// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge.queue;

import android.os.Handler;
import android.os.Looper;

/**
 * A queue the engine runs work on. With no script engine, the JS and native-modules queues both
 * run on the main looper, in order.
 */
public class MessageQueueThread {
    private final Handler mHandler;

    public MessageQueueThread(Looper looper) {
        mHandler = new Handler(looper);
    }

    public void runOnQueue(Runnable runnable) {
        mHandler.post(runnable);
    }
}
