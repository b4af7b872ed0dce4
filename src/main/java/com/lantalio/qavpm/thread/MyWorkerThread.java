package com.lantalio.qavpm.thread;

import android.os.HandlerThread;

/**
 * Worker thread with a looper; starts itself and reports ready once its looper exists.
 */
public class MyWorkerThread extends HandlerThread {
    private volatile boolean mReady = false;

    public MyWorkerThread() {
        super("qavpm-worker");
        start();
    }

    @Override
    protected void onLooperPrepared() {
        mReady = true;
    }

    public boolean isReady() {
        return mReady;
    }

    public void exit() {
        quit();
    }
}
