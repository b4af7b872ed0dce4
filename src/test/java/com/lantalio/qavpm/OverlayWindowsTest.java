/*
 * Drives DebugActivity through its lifecycle with ActivityController and checks that the overlay
 * windows kept by WindowStack follow it. The windows attach on resume and detach on pause, and on
 * destroy they go together with the proxied window callback. Windows are looked up by id in
 * WindowStack. Their presence on screen is checked against the views WindowHelper lists as added.
 */
package com.lantalio.qavpm;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lantalio.qavpm.listener.ProxyWindowCallback;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.H5TipsWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.qav.QAVBallWindow;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.window.WindowHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
public class OverlayWindowsTest {

    @Test
    public void windowsAttachOnResumeAndGoBackToMemoryOnPause() {
        ActivityController<DebugActivity> controller = Robolectric.buildActivity(DebugActivity.class).setup();
        BaseWindow sign = WindowStack.findById(SignWindow.ID);
        BaseWindow ball = WindowStack.findById(QAVBallWindow.ID);
        assertTrue(sign.isShowing());
        assertTrue(ball.isShowing());
        // The sign window counts as showing once it is attached, even though its view stays
        // INVISIBLE.
        assertEquals(View.INVISIBLE, sign.getVisibility());
        // WindowHelper lists the container that holds the ball's root view, not the root view
        // itself.
        assertTrue(WindowHelper.getInstance().getWindowView().contains(ball.getRootView().getParent()));
        // Resume wraps the activity's Window.Callback in a ProxyWindowCallback. Destroy must put
        // the original back, as the last assertion checks.
        assertTrue(controller.get().getWindow().getCallback() instanceof ProxyWindowCallback);

        controller.pause();
        assertFalse(sign.isShowing());
        assertFalse(ball.isShowing());

        controller.resume();
        assertTrue(sign.isShowing());
        assertTrue(ball.isShowing());

        controller.pause().stop().destroy();
        assertFalse(ball.isShowing());
        assertFalse(controller.get().getWindow().getCallback() instanceof ProxyWindowCallback);
    }

    @Test
    public void theH5TipShowsOnceOnAPageHoldingAWebView() {
        ActivityController<DebugActivity> first = Robolectric.buildActivity(DebugActivity.class).create();
        // The WebView is added between create and resume, so it is already in the content when the
        // activity resumes.
        first.get().addContentView(new WebView(first.get()), new ViewGroup.LayoutParams(100, 100));
        first.start().resume().visible();
        H5TipsWindow tip = (H5TipsWindow) WindowStack.findById(H5TipsWindow.ID);
        assertTrue(tip.isShowing());
        // Closing the tip with its close button is what stops it from showing again. The second
        // activity holds a WebView of its own but gets no tip.
        tip.getRootView().findViewById(R.id.atom_qavpm_tips_close).performClick();
        first.pause().stop().destroy();

        ActivityController<DebugActivity> second = Robolectric.buildActivity(DebugActivity.class).create();
        second.get().addContentView(new WebView(second.get()), new ViewGroup.LayoutParams(100, 100));
        second.start().resume().visible();
        assertNull(WindowStack.findById(H5TipsWindow.ID));
    }

    @Test
    public void aWindowDestroyedOffTheMainThreadLeavesTheScreen() throws Exception {
        Robolectric.buildActivity(DebugActivity.class).setup();
        final BaseWindow ball = WindowStack.findById(QAVBallWindow.ID);
        // The parent is captured before destroy, so the check afterwards looks for the exact view
        // that was added.
        Object added = ball.getRootView().getParent();
        Thread destroyer = new Thread(new Runnable() {
            @Override
            public void run() {
                ball.destroy();
            }
        });
        destroyer.start();
        destroyer.join();
        // destroy runs on a worker thread. Idling the main looper runs any work it posted there
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WindowHelper.getInstance().getWindowView().contains(added));
    }
}
