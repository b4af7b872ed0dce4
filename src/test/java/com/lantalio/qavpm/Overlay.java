/*
 * Shared test helpers that drive the overlay from outside. They provide a polling wait that
 * advances Robolectric's main looper and lookups of the ball window and its ball. They also build
 * a WebView that lays out, build a React Native page with one text, and send touch sequences to
 * the ball window's parent view. Touch events go through dispatchTouchEvent with SystemClock
 * times. Every helper that touches the ball relies on its window being registered in WindowStack.
 */
package com.lantalio.qavpm;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIManagerModule;
import com.lantalio.qav.AtomReactPackage;
import com.lantalio.qav.pagescript.QavPageScript;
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

    /**
     * Each round runs 20 ms of main-looper time, checks the condition, then sleeps 20 ms of real
     * time so work on other threads can progress. It fails with "timed out" once ten real seconds
     * have passed. Because the check follows the idling, a condition already true still costs one
     * round.
     */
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
        // Index childCount − 1 picks the last child; in a root of three children that is child 2.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * A WebView laid out and focusable as on a device: Robolectric's WebView provider does neither.
     */
    public static WebView webView(Context context) {
        WebView page = new WebView(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // Takes the size straight from the specs, so the view gets exactly the width and
                // height its layout params ask for.
                setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
            }

            @Override
            protected boolean setFrame(int left, int top, int right, int bottom) {
                // The bounds are set directly without calling the parent implementation, and true
                // reports a change every time.
                setLeft(left);
                setTop(top);
                setRight(right);
                setBottom(bottom);
                return true;
            }
        };
        page.setFocusable(true);
        return page;
    }

    /**
     * Runs the page "HomePage" in the root, holding one text, "Buy now", as its script would
     * create it, and gives that text's view.
     */
    public static View openReactPage(ReactRootView root) {
        QavPageScript.install();
        ReactInstanceManager manager = ReactInstanceManager.builder().setApplication((Application) root.getContext().getApplicationContext())
                .addPackage(new MainReactPackage()).addPackage(new AtomReactPackage())
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
        manager.createReactContextInBackground(null,
                JSBundleLoader.createRemoteDebuggerBundleLoader("http://localhost:8081/index.bundle", "index.bundle"));
        root.startReactApplication(manager, "HomePage", null);
        // One idle lets the React context come up, so getCurrentReactContext below has a value to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        UIManagerModule ui = manager.getCurrentReactContext().getNativeModule(UIManagerModule.class);
        WritableMap props = Arguments.createMap();
        props.putString("text", "Buy now");
        // The text gets tag 2 and becomes the only child of the root's tag; resolveView then finds
        // the native view by that same tag.
        ui.createView(2, "RCTText", root.getRootViewTag(), props);
        WritableArray children = Arguments.createArray();
        children.pushInt(2);
        ui.setChildren(root.getRootViewTag(), children);
        shadowOf(Looper.getMainLooper()).idle();
        return ui.resolveView(2);
    }

    public static int[] centerOf(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // For example, a 120 by 80 view located at (150, 60) on screen has center (210, 100); odd
        // sizes round their half down.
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
            // As in KanbanTest.dragOnto, step i of 10 moves i tenths of the way. Without release
            // the finger stays down and the drag is left in progress.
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

    /**
     * The event is recycled after dispatch, so receivers must not keep it; the 16 ms sleep spaces
     * the event times of successive calls.
     */
    private static void send(View target, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(16);
    }
}
