package com.lantalio.qav.interceptor;

import android.view.View;

import com.lantalio.qav.Keygen;

/**
 * Drops a record of the same action on the same key and index as the last one within
 * FILTER_INTERVAL ms, as when two listeners report one touch.
 */
public class FilterInterceptor implements Interceptor {

    public static final long FILTER_INTERVAL = 300;

    private String mLastRecord;

    private long mLastTime;

    @Override
    public void startInterceptor() {
        if (System.currentTimeMillis() - mLastTime > FILTER_INTERVAL) {
            mLastRecord = null;
        }
    }

    @Override
    public synchronized boolean interceptor(String timestamp, String idx, String realAction, View view, Keygen keygen) {
        String record = realAction + "*" + idx + "*" + keygen.key;
        long time = Long.parseLong(timestamp);
        boolean repeated = record.equals(mLastRecord) && time - mLastTime <= FILTER_INTERVAL;
        mLastRecord = record;
        mLastTime = time;
        return repeated;
    }
}
