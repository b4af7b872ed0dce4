/*
 * Detects an application-not-responding state in this process and reports it through ACRA.
 * checkAndReport records the main thread's stack first, then polls the activity manager for this
 * process's not-responding entry. If an entry appears, it reports an ANRException carrying that
 * stack.
 */
package org.acra.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

import org.acra.ACRA;

public class ANRChecker {
    /**
     * Polls the process error states up to timeout times, 200 ms apart, and returns this process's
     * not-responding entry, or null if none was found.
     */
    private static ActivityManager.ProcessErrorStateInfo findNotResponding(Context context, int timeout) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Example: timeout 10 blocks for up to 10 polls, about 2 seconds; timeout 0 returns null
        // without polling.
        for (int i = 0; i < timeout; i++) {
            SystemClock.sleep(200);

            final List<ActivityManager.ProcessErrorStateInfo> processesInErrorState = activityManager.getProcessesInErrorState();
            if (processesInErrorState != null) {
                for (ActivityManager.ProcessErrorStateInfo err : processesInErrorState) {
                    if (err.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && err.pid == android.os.Process.myPid()) {
                        return err;
                    }
                }
            }
        }

        return null;
    }

    static boolean checkAndReport(Context context, int timeout, int monitorMode, String tracesFilePath) {
        // Taken before the polling delay, so the stack shows where the main thread was when the
        // check began.
        StackTraceElement[] mainStack = Looper.getMainLooper().getThread().getStackTrace();
        ActivityManager.ProcessErrorStateInfo err = findNotResponding(context, timeout);
        // The poll skips other processes' not-responding entries.
        if (err != null && android.os.Process.myPid() == err.pid) {
            ANRException anrException = new ANRException(err.longMsg);
            anrException.setStackTrace(mainStack);
            anrException.monitorMode = monitorMode;
            anrException.tracesFilePath = tracesFilePath;
            // Reported as uncaught on the current thread, though the trace attached is the main
            // thread's.
            ACRA.getErrorReporter().uncaughtException(Thread.currentThread(), anrException);
            return true;
        }
        return false;
    }
}
