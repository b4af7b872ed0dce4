/*
 * Writes package patch and full-download outcomes and timings as info lines through the offline
 * packages' Timber.
 */
package com.lantalio.hy.res.utils;

import com.lantalio.hy.res.logger.Timber;

/**
 * Records the outcome and duration of offline package downloads in the log.
 */
public class StatisticsUtil {

    /**
     * The four outcome methods differ only in the label they pass to log.
     */
    public static void qpPatchSuccess(String hybridId, String md5, String oldVersion, String newVersion) {
        log("patch success", hybridId, md5, oldVersion, newVersion);
    }

    public static void qpPatchError(String hybridId, String md5, String oldVersion, String newVersion) {
        log("patch error", hybridId, md5, oldVersion, newVersion);
    }

    public static void qpFullSuccess(String hybridId, String md5, String oldVersion, String newVersion) {
        log("full success", hybridId, md5, oldVersion, newVersion);
    }

    public static void qpFullError(String hybridId, String md5, String oldVersion, String newVersion) {
        log("full error", hybridId, md5, oldVersion, newVersion);
    }

    /**
     * time is filled in through %s, so a double such as 12.5 appears as "12.5ms".
     */
    public static void qpPatchDownloadTime(String hybridId, double time) {
        Timber.i("qp patch download time: %s %sms", hybridId, time);
    }

    public static void qpFullDownloadTime(String hybridId, double time) {
        Timber.i("qp full download time: %s %sms", hybridId, time);
    }

    /**
     * Example: log("full success", "h1", "ab", "3", "4") gives "qp full success: h1 md5=ab 3 ->
     * 4".
     */
    private static void log(String what, String hybridId, String md5, String oldVersion, String newVersion) {
        Timber.i("qp %s: %s md5=%s %s -> %s", what, hybridId, md5, oldVersion, newVersion);
    }
}
