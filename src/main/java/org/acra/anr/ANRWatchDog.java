package org.acra.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Posts a tick to the main thread every interval. A tick still pending after the interval means the
 * main thread is blocked: the system is then asked, through ANRChecker, whether this process is not
 * responding, and a confirmed ANR is reported to ACRA.
 */
public class ANRWatchDog extends Thread {
    public static final int MONITOR_MODE_WATCHDOG = 1;
    private static final String TRACES_FILE_PATH = "/data/anr/traces.txt";

    private final Context context;
    private final int interval;
    private final int timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ticked;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    /**
     * interval is in milliseconds; timeout is the number of 200 ms polls ANRChecker makes to confirm.
     */
    public ANRWatchDog(Context context, int interval, int timeout) {
        super("ANRWatchDog");
        this.context = context.getApplicationContext();
        this.interval = interval;
        this.timeout = timeout;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            ticked = false;
            mainHandler.post(tick);
            SystemClock.sleep(interval);
            if (!ticked && ANRChecker.checkAndReport(context, timeout, MONITOR_MODE_WATCHDOG, TRACES_FILE_PATH)) {
                return;
            }
        }
    }
}
