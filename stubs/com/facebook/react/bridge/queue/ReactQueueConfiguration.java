// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge.queue;

import android.os.Looper;

public class ReactQueueConfiguration {
    private final MessageQueueThread mJSQueueThread = new MessageQueueThread(Looper.getMainLooper());
    private final MessageQueueThread mNativeModulesQueueThread = new MessageQueueThread(Looper.getMainLooper());

    public MessageQueueThread getJSQueueThread() {
        return mJSQueueThread;
    }

    public MessageQueueThread getNativeModulesQueueThread() {
        return mNativeModulesQueueThread;
    }
}
