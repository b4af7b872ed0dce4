// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.bridge.queue;

public class ReactQueueConfiguration {
    private final MessageQueueThread mJSQueueThread = new MessageQueueThread();
    private final MessageQueueThread mNativeModulesQueueThread = new MessageQueueThread();

    public MessageQueueThread getJSQueueThread() {
        return mJSQueueThread;
    }

    public MessageQueueThread getNativeModulesQueueThread() {
        return mNativeModulesQueueThread;
    }
}
