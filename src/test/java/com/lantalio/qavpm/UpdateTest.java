/*
 * Checks the delayed update prompt. The bind server is given an update record before DebugActivity
 * starts, and the main looper is then advanced on the fake clock. The update window must be absent
 * at 14 seconds and present after 15. Its title and text come from the published record, and its
 * first button starts a VIEW intent for the download URL.
 */
package com.lantalio.qavpm;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.update.UpdateWindow;
import com.lantalio.servers.BindServer;
import com.lantalio.servers.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
public class UpdateTest {

    /**
     * Runs after each test, including one whose assertion failed, so the servers do not stay up
     * for the next test.
     */
    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void fifteenSecondsAfterTheFirstActivityTheUpdateWindowOffersTheDownload() throws Exception {
        StubServers.start();
        BindServer.publishUpdate("com.lantalio.qavpm", 7, "2.1", "http://release.example/qavpm-2.1.apk", "修复若干问题", false);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();

        // Idling for a duration advances Robolectric's clock, so the delay passes without real
        // waiting. Splitting it into 14 + 1 seconds checks both sides of the 15-second boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(WindowStack.findById(UpdateWindow.ID));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls until the window exists, because it can appear only after further main-looper work
        // that follows the 15-second mark.
        Overlay.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WindowStack.findById(UpdateWindow.ID) != null;
            }
        });
        BaseWindow window = WindowStack.findById(UpdateWindow.ID);
        assertEquals("发现QAV新版本2.1", ((TextView) window.findViewById(R.id.tv_updateview_title)).getText().toString());
        assertEquals("修复若干问题", ((TextView) window.findViewById(R.id.tv_updateview_update_text)).getText().toString());

        window.findViewById(R.id.tv_updateview_btn1).performClick();
        // The click starts a browser intent from the activity, and the shadow hands over the next
        // intent it started.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://release.example/qavpm-2.1.apk", browse.getDataString());
    }
}
