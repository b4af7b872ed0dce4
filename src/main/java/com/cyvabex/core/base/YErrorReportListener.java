package com.cyvabex.core.base;

/**
 * Receives the errors an instance raises (JS or native module exceptions).
 */
public interface YErrorReportListener {

    void onReportError(YCore yCore, Throwable error);
}
