/*
 * Exercises the floating ball's heat map mode under Robolectric against stub servers. Each test
 * starts the stub servers, opens a debug activity with two fixed buttons and signs in. It then
 * stores per-day pv and uv figures for view keys in the bind server and presses the ball's heat
 * button. The heat window's data source and rendered bitmap are checked: shares of the total,
 * which views are gathered, where web and React Native items are placed, and that closing or
 * backing out leaves the window hidden.
 */
package com.lantalio.qavpm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.react.ReactRootView;
import com.lantalio.host.Host;
import com.lantalio.qav.Keygen;
import com.lantalio.qav.QavSdkTest;
import com.lantalio.qavpm.bridge.QAVBridge;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.view.heatmap.DrawViewData;
import com.lantalio.qavpm.view.heatmap.HeatMapWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.window.WindowHelper;
import com.lantalio.servers.BindServer;
import com.lantalio.servers.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.lantalio.qavpm.Overlay.centerOf;
import static com.lantalio.qavpm.Overlay.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeatMapTest {
    /**
     * Three day labels; each figure array passed with them holds one value per day.
     */
    private static final String[] DAYS = {"12-14", "12-15", "12-16"};
    private DebugActivity activity;
    private Button buy;
    private Button sell;

    @Before
    public void openAPageWithTwoButtonsAndSignIn() {
        StubServers.start();
        StubServers.reset();
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // Both buttons are 120 by 80 at left margin 150, at tops 60 and 200, so they never
        // overlap.
        buy = button("Buy", 60);
        sell = button("Sell", 200);
        // Runs the pending layout so views have positions before sign-in and before any key is
        // computed from them.
        shadowOf(Looper.getMainLooper()).idle();
        KanbanTest.signIn("zhang.san");
    }

    private Button button(String text, int top) {
        Button button = new Button(activity);
        button.setText(text);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(120, 80, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = 150;
        lp.topMargin = top;
        activity.addContentView(button, lp);
        return button;
    }

    /**
     * A tap on the ball's center and 500 ms of main-looper time come before a click on the second
     * child of the ball window's root, which these tests use as the heat button. The same call
     * enters heat map mode and, when the mode is already on, leaves it.
     */
    private static void pressTheBallsHeatButton() {
        int[] at = centerOf(Overlay.ballView());
        Overlay.tap(at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((ViewGroup) Overlay.ball().getRootView()).getChildAt(1).performClick();
    }

    @Test
    public void theHeatMapShowsTheServersFiguresAsAHeatBitmapAndBubblesThenCloses() throws Exception {
        // The key identifies the button the way the heat map does, so figures stored under it are
        // matched to this view.
        String buyKey = new Keygen(buy).key;
        BindServer.setFigures(buyKey, DAYS, new int[]{10, 10, 20}, new int[]{4, 4, 4});
        // Buy totals pv 10+10+20 = 40 and uv 12; sell totals pv 60 and uv 18, giving 100 pv and 30
        // uv in all.
        BindServer.setFigures(new Keygen(sell).key, DAYS, new int[]{20, 20, 20}, new int[]{6, 6, 6});

        pressTheBallsHeatButton();
        idleUntil(BallTest.showing(HeatMapWindow.ID));
        assertEquals("已进入热力图模式...", ShadowToast.getTextOfLatestToast());
        HeatMapWindow heat = (HeatMapWindow) WindowStack.findById(HeatMapWindow.ID);
        DrawViewData buyData = null;
        // Picks the buy entry by key, so the order of the data source does not matter.
        for (DrawViewData data : heat.mStruct.getDataSource()) {
            if (data.key.equals(buyKey)) {
                buyData = data;
            }
        }
        assertEquals(2, heat.mStruct.getDataSource().size());
        // pvHeat is this view's pv over the total: 40 / 100 = 0.4.
        assertEquals(40, buyData.pv);
        assertEquals(0.4, buyData.pvHeat, 1e-9);
        int[] at = centerOf(buy);
        Bitmap bitmap = heat.mStruct.getBitmap();
        // Heat is painted over the button: the pixel at its center column and its drawable's
        // center row is not fully transparent, while a corner far from both buttons stays clear.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(at[0], buyData.drawable.centerY())));
        assertEquals(0, Color.alpha(bitmap.getPixel(5, bitmap.getHeight() - 5)));

        KanbanTest.dragOnto(buy);
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sign.getVisibility() == View.VISIBLE;
            }
        });
        final List<String> texts = new ArrayList<String>();
        // A canvas that only records each drawText call collects the sign view's labels in drawing
        // order, without rendering them.
        sign.getSignView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // Shares come from the totals again: uv 12 of 30 is 40.0%, matching pv 40 of 100.
        assertEquals("pv:40(40.0%)", texts.get(0));
        assertEquals("uv:12(40.0%)", texts.get(1));

        // Pressing the heat button a second time leaves the mode: the window hides, the exit toast
        // shows and the window's data structure is set to null.
        pressTheBallsHeatButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heat.isShowing());
        assertEquals("已退出热力图模式...", ShadowToast.getTextOfLatestToast());
        assertTrue(heat.mStruct == null);
    }

    @Test
    public void aButtonOutOfItsScrollViewsViewIsLeftOut() throws Exception {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        Button hidden = new Button(activity);
        hidden.setText("Hidden");
        // The button lies below the scroll view's 100 px, out of view but inside the screen.
        column.addView(new View(activity), new LinearLayout.LayoutParams(120, 200));
        column.addView(hidden, new LinearLayout.LayoutParams(120, 80));
        scroll.addView(column);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(120, 100, Gravity.TOP | Gravity.LEFT);
        lp.topMargin = 300;
        activity.addContentView(scroll, lp);
        shadowOf(Looper.getMainLooper()).idle();
        String hiddenKey = new Keygen(hidden).key;
        BindServer.setFigures(hiddenKey, DAYS, new int[]{10, 10, 20}, new int[]{4, 4, 4});
        // Both keys carry the same figures, so only whether the view can be seen decides which one
        // is gathered.
        BindServer.setFigures(new Keygen(buy).key, DAYS, new int[]{10, 10, 20}, new int[]{4, 4, 4});

        pressTheBallsHeatButton();
        idleUntil(BallTest.showing(HeatMapWindow.ID));
        List<String> keys = new ArrayList<String>();
        for (DrawViewData data : ((HeatMapWindow) WindowStack.findById(HeatMapWindow.ID)).mStruct.getDataSource()) {
            keys.add(data.key);
        }
        // The key list is the failure message, to show what was gathered.
        assertTrue(keys.toString(), keys.contains(new Keygen(buy).key));
        assertFalse(keys.toString(), keys.contains(hiddenKey));
    }

    @Test
    public void webViewAndReactNativeItemsAreGatheredToo() throws Exception {
        Host.start(activity.getApplication());
        WebView page = Overlay.webView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 60, Gravity.TOP | Gravity.LEFT);
        lp.topMargin = 290;
        activity.addContentView(page, lp);
        ReactRootView root = new ReactRootView(activity);
        lp = new FrameLayout.LayoutParams(300, 50, Gravity.TOP | Gravity.LEFT);
        lp.topMargin = 360;
        activity.addContentView(root, lp);
        Overlay.openReactPage(root);
        // The H5 key joins the page URL and the element's xpath, each passed through
        // QAVBridge.replace, with a colon between them.
        String h5Key = QAVBridge.replace("http://m.example/a") + ":" + QAVBridge.replace("/html/body/a");
        BindServer.setFigures(h5Key, DAYS, new int[]{10, 10, 20}, new int[]{4, 4, 4});
        // The React Native item totals pv 20+20+20 = 60; the H5 item totals 40.
        BindServer.setFigures("HomePage:TextView[0]", DAYS, new int[]{20, 20, 20}, new int[]{6, 6, 6});

        pressTheBallsHeatButton();
        // The page answers with its items in its own coordinates; the React Native page's script
        // stand-in answers from the views on screen.
        String hot = QavSdkTest.awaitRequest(page, "qav.hot");
        // The reply carries the URL with a query string, yet the item is expected under the key
        // built from the bare URL; its pos is relative to the WebView.
        QavSdkTest.pageSends(page, "{\"responseId\":\"" + hot + "\",\"responseData\":{\"ret\":true,\"id\":\"http://m.example/a?b=1\","
                + "\"list\":[{\"xpath\":\"/html/body/a\",\"index\":\"0\",\"pos\":{\"left\":10,\"top\":10,\"right\":110,\"bottom\":50}}]}}");
        idleUntil(BallTest.showing(HeatMapWindow.ID));
        HeatMapWindow heat = (HeatMapWindow) WindowStack.findById(HeatMapWindow.ID);
        Rect pageAt = ViewUtil.computeGlobalAxisInfo(page);
        // The heat map's coordinates leave out the status bar, so the page's global rect is moved
        // up by its height before the item's offsets are added.
        pageAt.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        Bitmap bitmap = heat.mStruct.getBitmap();
        int found = 0;
        for (DrawViewData data : heat.mStruct.getDataSource()) {
            if (data.key.equals(h5Key)) {
                // The item's pos (left 10, top 10, right 110, bottom 50) is added to the page's
                // shifted corner.
                assertEquals(new Rect(pageAt.left + 10, pageAt.top + 10, pageAt.left + 110, pageAt.top + 50), data.drawable);
                assertEquals(40, data.pv);
                found++;
            } else if (data.key.equals("HomePage:TextView[0]")) {
                assertEquals(60, data.pv);
                found++;
            } else {
                // Any other gathered item is skipped, so only the two expected entries are counted
                // and probed for heat.
                continue;
            }
            assertNotEquals(0, Color.alpha(bitmap.getPixel(data.drawable.centerX(), data.drawable.centerY())));
        }
        assertEquals(2, found);
    }

    @Test
    public void backingOutOfTheLoadingLeavesTheHeatMapClosed() throws Exception {
        BindServer.setFigures(new Keygen(buy).key, DAYS, new int[]{10, 10, 20}, new int[]{4, 4, 4});
        // The bind server answers only once the user has backed out of the loading window.
        synchronized (BindServer.class) {
            pressTheBallsHeatButton();
            shadowOf(Looper.getMainLooper()).idle();
            List<View> windows = WindowHelper.getInstance().getWindowView();
            // The loading window is taken as the topmost window view, the last one in the helper's
            // list.
            View loading = windows.get(windows.size() - 1);
            // Back is sent as a down and up pair, as a device delivers a key press.
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Three seconds of real time, idling the looper every 20 ms, let the late answer arrive
        // and be handled before the check.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The heat window must stay hidden even though its figures did arrive.
        assertFalse(WindowStack.findById(HeatMapWindow.ID).isShowing());
    }
}
