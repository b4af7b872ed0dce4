/*
 * Runs the whole program once and records the result. It starts the servers and the host, opens
 * DebugActivity and taps the ball. It then composes a screenshot from every window view
 * WindowHelper lists, and writes it together with the collected Robolectric log into the target
 * folder. Native graphics mode makes drawing into the Bitmap produce real pixels.
 */
package com.lantalio.qavpm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lantalio.host.Host;
import com.lantalio.qavpm.window.WindowHelper;
import com.lantalio.servers.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the manifest's application starts, the host stand-in does its part,
 * the stand-in servers run and DebugActivity opens; the ball's menu is opened. Leaves
 * target/start.log and target/start.png (the activity with the overlay windows on it).
 */
@RunWith(OverlayTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StubServers.start();
        Host.start(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(DebugActivity.class).setup();
        // Idling for a second on the fake clock lets delayed startup work run before the ball is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] ball = Overlay.centerOf(Overlay.ballView());
        Overlay.tap(ball[0], ball[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<View> windows = new ArrayList<>(WindowHelper.getInstance().getWindowView());
        // Windows are sorted by ascending LayoutParams.type. Lower types are drawn first, and
        // higher types are painted over them.
        Collections.sort(windows, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return WindowHelper.getInstance().getLayoutParamsByDecorView(a).type
                        - WindowHelper.getInstance().getLayoutParamsByDecorView(b).type;
            }
        });
        // The lowest-typed window sets the bitmap's width and height, and every other window is
        // drawn inside that area.
        View bottom = windows.get(0);
        Bitmap screen = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View window : windows) {
            if (window.getVisibility() == View.VISIBLE) {
                int[] at = new int[2];
                // Each visible window is drawn at its own screen position by translating the
                // canvas. The canvas is restored before the next window.
                window.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintStream log = new PrintStream(new FileOutputStream("target/start.log"), true, "UTF-8")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Each log line is the tag and the message, followed by the throwable's text when
                // there is one.
                log.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
        StubServers.stop();
    }
}
