/*
 * Holds process-wide settings in static fields and owns one HandlerThread on which uploads run.
 * make builds the single instance once and keeps the application context; until then getContext is
 * null and getPid and getCid return null. upload posts a round to the work thread. In that round
 * QAVLog rolls its current lines into a file, and then the sender is called repeatedly on the
 * upload directory. setLogC replaces the defaults of 50 lines and 5 files.
 */
package com.lantalio.qav;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.thirdparty.TPConfiguration;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QAVSender;

import java.io.File;

/**
 * The SDK's settings and its work thread. Log lines are rolled into a file once the current one
 * holds the server's minimum count (or on a forced upload), and each upload round sends at most
 * the server's maximum number of files.
 */
public class QAV {

    /**
     * Default for sLogCount until setLogC replaces it.
     */
    public static final int UELOG_UPLOAD_COUNT = 50;

    public static final int MAX_UPLOAD_COUNT = 5;

    private static QAV instance;

    private static Context sContext;

    private static boolean sDebug;

    private static int sLogCount = UELOG_UPLOAD_COUNT;

    private static int sMaxUpload = MAX_UPLOAD_COUNT;

    private final Handler mWorkHandler;

    private QAVSender mSender;

    private QAV(Context context) {
        // The given context is used only when it has no application context.
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        HandlerThread thread = new HandlerThread("qav-work");
        thread.start();
        // The thread must be started before its looper is read.
        mWorkHandler = new Handler(thread.getLooper());
    }

    public static synchronized QAV make(Context context) {
        if (instance == null) {
            instance = new QAV(context);
        }
        return instance;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static String getPid() {
        TPConfiguration.IIdsGenerator ids = sContext == null ? null : TPConfiguration.getInstance(sContext).getIdsGenerator();
        return ids == null ? null : ids.pid();
    }

    public static String getCid() {
        TPConfiguration.IIdsGenerator ids = sContext == null ? null : TPConfiguration.getInstance(sContext).getIdsGenerator();
        return ids == null ? null : ids.cid();
    }

    /**
     * The server's limits: lines per log file, and files per upload round.
     */
    public static void setLogC(int minCount, int maxUpload) {
        sLogCount = minCount;
        sMaxUpload = maxUpload;
    }

    public static int getLogCount() {
        return sLogCount;
    }

    public Handler getMWorkHandler() {
        return mWorkHandler;
    }

    public void setSender(QAVSender sender) {
        mSender = sender;
    }

    public void upload(final boolean force) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadInternal(force);
                } catch (Throwable t) {
                    // Catching Throwable logs a failed round and keeps the work thread's looper
                    // alive for later posts.
                    Timber.e(t, "upload error");
                }
            }
        });
    }

    private void uploadInternal(boolean force) {
        QAVLog log = QAVLog.getInstance(sContext);
        // The roll happens even when no sender is set, so lines still move into files for a later
        // round.
        log.roll(force);
        if (mSender == null) {
            return;
        }
        File dir = log.getUploadDir();
        // Each pass calls sendLog once. The loop ends after sMaxUpload passes, when the directory
        // is empty, or when a pass leaves no fewer files than before. Example: 8 files and a
        // sender that removes one per pass gives 5 sends and leaves 3 files.
        for (int i = 0; i < sMaxUpload; i++) {
            String[] before = dir.list();
            if (before == null || before.length == 0) {
                return;
            }
            mSender.sendLog(sContext, dir);
            String[] after = dir.list();
            // A failed upload keeps its file for the next round.
            if (after == null || after.length >= before.length) {
                return;
            }
        }
    }
}
