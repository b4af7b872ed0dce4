package com.cyvabex.core.base;

/**
 * Receives the time from instance creation until the first component has loaded.
 */
public interface YPerformenceReportListener {

    void onComponentLoadedTime(YCore yCore, long batchCompletedTime);
}
