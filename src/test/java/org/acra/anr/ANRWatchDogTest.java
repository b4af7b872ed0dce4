/*
 * Checks that ANRWatchDog turns a main thread that stops answering into an ANRException, which
 * ACRA stores as a report and also hands on to the default uncaught exception handler that was in
 * place before ACRA.init. The shadow ActivityManager gives the system side: after appNotResponding
 * is called, this process appears in the error-state list with that reason. The test thread blocks
 * in join while the watchdog thread runs, then checks the exception's fields and the single report
 * file.
 */
package org.acra.anr;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ConfigurationBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ANRWatchDogTest.ErrorStateActivityManager.class)
public class ANRWatchDogTest {

    /** The system's side: a process told it is not responding shows up in the error states. */
    @Implements(ActivityManager.class)
    public static class ErrorStateActivityManager extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            // Gives null, as the platform does when no process is in an error state, until
            // appNotResponding has recorded a reason.
            if (getAppNotRespondingReason() == null) {
                return null;
            }
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
            info.pid = Process.myPid();
            info.longMsg = getAppNotRespondingReason();
            return Collections.singletonList(info);
        }
    }

    @Test
    public void blockedMainThreadIsReportedThroughAcra() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before ACRA.init because ACRA keeps the default handler present at init and,
        // with setAlsoReportToAndroidFramework(true), passes each exception on to it; installing
        // it afterwards would replace ACRA's own handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            // SILENT reports without asking the user, and each report holds only the stack trace.
            ACRA.init(app, new ConfigurationBuilder(app)
                    .setReportingInteractionMode(ReportingInteractionMode.SILENT)
                    .setCustomReportContent(new ReportField[]{ReportField.STACK_TRACE})
                    .setAlsoReportToAndroidFramework(true));
            ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).appNotResponding("Input dispatching timed out");

            // The test thread is the main thread and runs no posted task while it waits here.
            ANRWatchDog watchDog = new ANRWatchDog(app, 100, 5);
            watchDog.start();
            // Waits at most ten seconds, so a watchdog that never reports ends in a failed
            // assertion rather than a hung run.
            watchDog.join(10000);

            assertEquals(1, handedOn.size());
            // A handed-on throwable of another type fails here with ClassCastException.
            ANRException e = (ANRException) handedOn.get(0);
            assertEquals("Input dispatching timed out", e.ANRInfo);
            assertEquals(ANRWatchDog.MONITOR_MODE_WATCHDOG, e.monitorMode);
            // ACRA keeps the report in its folder for its sender.
            assertEquals(1, app.getDir("ACRA-unapproved", Context.MODE_PRIVATE).list().length);
        } finally {
            // Restores the earlier default handler even after a failure, so later tests in the
            // same JVM do not feed this list.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
