package com.lantalio.qavpm;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.qav.QAVBallWindow;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: wait for the program's background work, and move a finger over the floating ball.
 */
public class Overlay {

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static QAVBallWindow ball() {
        return (QAVBallWindow) WindowStack.findById(QAVBallWindow.ID);
    }

    /**
     * The ball is the last child of the ball window's content.
     */
    public static View ballView() {
        ViewGroup content = (ViewGroup) ball().getRootView();
        return content.getChildAt(content.getChildCount() - 1);
    }

    public static int[] centerOf(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /**
     * Presses the ball, drags it to the point in ten steps and, if asked, lifts the finger there.
     */
    public static void drag(int x, int y, boolean release) {
        View content = (View) ball().getRootView().getParent();
        int[] from = centerOf(ballView());
        long down = SystemClock.uptimeMillis();
        send(content, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= 10; i++) {
            send(content, down, MotionEvent.ACTION_MOVE, from[0] + (x - from[0]) * i / 10, from[1] + (y - from[1]) * i / 10);
        }
        if (release) {
            send(content, down, MotionEvent.ACTION_UP, x, y);
        }
    }

    /**
     * A tap on the ball window, which hands it on when it misses the ball.
     */
    public static void tap(int x, int y) {
        View content = (View) ball().getRootView().getParent();
        long down = SystemClock.uptimeMillis();
        send(content, down, MotionEvent.ACTION_DOWN, x, y);
        send(content, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View target, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(16);
    }
}
