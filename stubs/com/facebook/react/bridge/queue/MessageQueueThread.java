// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge.queue;

import com.facebook.react.bridge.UiThreadUtil;

/**
 * A queue the engine runs work on. With no script engine, the JS and native-modules queues both
 * run on the main thread, in order.
 */
public class MessageQueueThread {

    public void runOnQueue(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
    }
}
