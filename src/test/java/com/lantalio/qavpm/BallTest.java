/*
 * Tests the floating ball overlay under Robolectric with native graphics. Dragging the ball over a
 * plain view, a dialog's button, a React Native element or a WebView element must frame it in the
 * SignWindow. Releasing must ask to sign in or open the kanban, and the ball's menu must switch
 * the platform host and show a screen snapshot. Each test starts from a DebugActivity with one
 * button, moves the ball through Overlay helpers and polls with idleUntil. Expected frames are
 * screen rects shifted up by the status bar height, compared with SignView's private data read by
 * reflection.
 */
package com.lantalio.qavpm;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.react.ReactRootView;
import com.lantalio.host.Host;
import com.lantalio.qav.QavSdkTest;
import com.lantalio.qavpm.bridge.QAVBridge;
import com.lantalio.qavpm.core.Constants;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.view.KanbanWindow;
import com.lantalio.qavpm.view.login.LoginWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.sign.SignView;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.window.WindowHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static com.lantalio.qavpm.Overlay.ball;
import static com.lantalio.qavpm.Overlay.centerOf;
import static com.lantalio.qavpm.Overlay.drag;
import static com.lantalio.qavpm.Overlay.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BallTest {
    private DebugActivity activity;
    private Button target;

    @Before
    public void openDebugActivityWithAButton() {
        // A fresh DebugActivity each test; the button gets a fixed 120 x 80 size, 150 px from the
        // left and 60 px down, so its frame is known.
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        target = new Button(activity);
        target.setText("target");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(120, 80, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = 150;
        lp.topMargin = 60;
        activity.addContentView(target, lp);
        // Idling runs the layout pass so the button has its size and place before any test
        // measures it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingTheBallOverAViewFramesIt() throws Exception {
        // The SignWindow is looked up once before the drag; the polled condition reads it by
        // reference.
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        int[] at = centerOf(target);
        final Rect expected = new Rect();
        target.getGlobalVisibleRect(expected);
        // The frame is expected in coordinates below the status bar, so the button's screen rect
        // is moved up by that height.
        expected.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        drag(at[0], at[1], false);
        // The moves on the way are detected too: wait for the frame of the last one.
        idleUntil(framing(sign, expected));
    }

    @Test
    public void draggingTheBallOverADialogsButtonFramesIt() throws Exception {
        Dialog dialog = new Dialog(activity);
        final Button ok = new Button(activity);
        ok.setText("ok");
        dialog.setContentView(ok, new ViewGroup.LayoutParams(120, 80));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // As on a device, the dialog's window takes the focus from the activity's and is drawn.
        // Robolectric draws no frames, so the frame's time is set here.
        View decor = dialog.getWindow().getDecorView();
        decor.getViewRootImpl().windowFocusChanged(true);
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(false);
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();

        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        // The dialog button's screen rect comes from ViewUtil.computeGlobalAxisInfo rather than
        // getGlobalVisibleRect.
        final Rect expected = ViewUtil.computeGlobalAxisInfo(ok);
        expected.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        int[] at = centerOf(ok);
        drag(at[0], at[1], false);
        idleUntil(framing(sign, expected));
    }

    @Test
    public void draggingTheBallOverAReactNativeElementFramesIt() throws Exception {
        // Host.start runs before the React page opens; openReactPage gives back the element the
        // ball is dragged to.
        Host.start(activity.getApplication());
        ReactRootView page = new ReactRootView(activity);
        activity.setContentView(page);
        final View buy = Overlay.openReactPage(page);
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        int[] at = centerOf(buy);
        drag(at[0], at[1], false);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only the frame's width is compared here, not the whole rect.
                return sign.getVisibility() == View.VISIBLE && buy.getWidth() == signed(sign).signRect.width();
            }
        });
        // The key of a React Native element is expected to begin with HomePage.
        assertTrue(signed(sign).key, signed(sign).key.startsWith("HomePage"));
    }

    @Test
    public void draggingTheBallOverAWebViewElementFramesIt() throws Exception {
        WebView page = dragOverPage(false);
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        // The page answers the last look with the element under the point, in its own coordinates.
        String look = awaitLookAtCenter(page);
        // The answer gives the element's place in page coordinates, 100 to 200 across and 50 to 90
        // down.
        QavSdkTest.pageSends(page, "{\"responseId\":\"" + look + "\",\"responseData\":{\"ret\":true,\"id\":\"http://m.example/a?b=1\","
                + "\"xpath\":\"/html/body/a\",\"index\":\"0\",\"pos\":{\"left\":100,\"top\":50,\"right\":200,\"bottom\":90},\"parentList\":[]}}");
        final Rect expected = ViewUtil.computeGlobalAxisInfo(page);
        // All four arguments are read from the page's screen rect before set overwrites it; for a
        // page at left L and top T the frame becomes L+100, T+50, L+200, T+90, a 100 x 40 box.
        expected.set(expected.left + 100, expected.top + 50, expected.left + 200, expected.top + 90);
        expected.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        idleUntil(framing(sign, expected));
    }

    /**
     * A 300 x 150 page 200 px down the activity, with the ball dragged to its centre.
     */
    private WebView dragOverPage(boolean release) {
        Host.start(activity.getApplication());
        WebView page = Overlay.webView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 150, Gravity.TOP | Gravity.LEFT);
        // At 200 px down the page lies below the button's 60 to 140 band, so the ball at the
        // page's centre is not over the button.
        lp.topMargin = 200;
        activity.addContentView(page, lp);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = centerOf(page);
        // release says whether the finger lifts at the end of the drag.
        drag(at[0], at[1], release);
        return page;
    }

    /**
     * The look at the centre of the 300 x 150 page, where the drag ends; looks at the points the ball
     * passed may come first.
     */
    private static String awaitLookAtCenter(final WebView page) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The page-local centre of a 300 x 150 page is 150, 75; String.valueOf turns a
                // null URL into the text null, so the check just fails until a load happens.
                return String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("\"x\":150,\"y\":75,\"width\":300,\"height\":150");
            }
        });
        // awaitRequest reads the same last loaded URL, so it returns that centre look's callback
        // id.
        return QavSdkTest.awaitRequest(page, "qav.look");
    }

    @Test
    public void aWebViewElementWithoutPositionOrParentsIsFramedAndAskedForItsXPathAfterASecond() throws Exception {
        WebView page = dragOverPage(false);
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        int[] at = centerOf(page);
        // The page gives no position for the element, and it has no parents.
        String look = awaitLookAtCenter(page);
        QavSdkTest.pageSends(page, "{\"responseId\":\"" + look + "\",\"responseData\":{\"ret\":true,\"id\":\"http://m.example/a?b=1\","
                + "\"xpath\":\"/html/body/a\",\"index\":\"0\",\"parentList\":[]}}");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The frame must be shown with a key ending in the bridge's rewritten xpath.
                return sign.getVisibility() == View.VISIBLE && signed(sign).key.endsWith(QAVBridge.replace("/html/body/a"));
            }
        });
        // A second later the polling has no parent to move to; the finger lifts over the element.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The up event is sent at the drag's end point to the parent of the ball's root view.
        View content = (View) ball().getRootView().getParent();
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0);
        content.dispatchTouchEvent(up);
        // Releasing over the framed element is expected to send a qav.lookXpath request.
        assertTrue(QavSdkTest.awaitRequest(page, "qav.lookXpath").length() > 0);
    }

    @Test
    public void releasingOverAWebViewBeforeItAnswersStillAsksToSignIn() throws Exception {
        // The drag ends with a release before any look is answered.
        dragOverPage(true);
        idleUntil(showing(LoginWindow.ID));
    }

    @Test
    public void releasingOverAViewAsksToSignInThenOpensTheKanban() throws Exception {
        int[] at = centerOf(target);
        drag(at[0], at[1], true);
        // With no token set, the release opens the LoginWindow and shows the sign-in toast.
        idleUntil(showing(LoginWindow.ID));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        WindowStack.findById(LoginWindow.ID).dismiss();
        QAVRuntime.getInstance().setToken("token");
        // With a token set, a release 10 px lower, still inside the button's 60 to 140 band, must
        // open the KanbanWindow and hide the ball.
        drag(at[0], at[1] + 10, true);
        idleUntil(showing(KanbanWindow.ID));
        assertEquals(View.INVISIBLE, ball().getVisibility());
    }

    @Test
    public void theBallMenuOpensTheHostPickerWhichChangesTheQavHostAndTheDeveloperSnapshot() throws Exception {
        int[] at = centerOf(Overlay.ballView());
        Overlay.tap(at[0], at[1]);
        // Half a second of looper time lets the menu open after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = (ViewGroup) ball().getRootView();
        // The third child of the ball's root view is the debug entry, expected visible once the
        // menu is open.
        View debug = content.getChildAt(2);
        assertEquals(View.VISIBLE, debug.getVisibility());
        debug.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView hosts = null;
        // The host list is found by id among all overlay windows; if several hold it, the last one
        // wins.
        for (View root : WindowHelper.getInstance().getWindowView()) {
            if (root.findViewById(R.id.atom_qavpm_list) != null) {
                hosts = (ListView) root.findViewById(R.id.atom_qavpm_list);
            }
        }
        assertEquals(Constants.HOST_QAVRELEASE, QAVRuntime.getInstance().getHostQAV());
        // Row 1 must switch the host and store it under host_qav in the QAV_PM preferences.
        hosts.performItemClick(null, 1, 1);
        assertEquals("http://platform-b.example/", QAVRuntime.getInstance().getHostQAV());
        assertEquals("http://platform-b.example/", activity.getSharedPreferences("QAV_PM", 0).getString("host_qav", null));

        // 开发者模式: a second later the black window shows the activity's screen.
        for (View root : WindowHelper.getInstance().getWindowView()) {
            if (root.findViewById(R.id.atom_qavpm_negative) != null) {
                root.findViewById(R.id.atom_qavpm_negative).performClick();
            }
        }
        // A second and a half lets the delayed snapshot be taken and shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        List<View> windows = WindowHelper.getInstance().getWindowView();
        // The newest window holds the snapshot; its first children are walked down to the first
        // ImageView.
        ViewGroup snapshot = (ViewGroup) windows.get(windows.size() - 1);
        while (!(snapshot.getChildAt(0) instanceof ImageView)) {
            snapshot = (ViewGroup) snapshot.getChildAt(0);
        }
        Bitmap screen = ((BitmapDrawable) ((ImageView) snapshot.getChildAt(0)).getDrawable()).getBitmap();
        View decor = activity.getWindow().getDecorView();
        // The snapshot must span the decor view's full width.
        assertEquals(decor.getWidth(), screen.getWidth());
        int[] middle = centerOf(activity.findViewById(android.R.id.content));
        // The bitmap's pixel at the content area's centre must be this fixed opaque colour.
        assertEquals(0xFF1E88E5, screen.getPixel(middle[0], middle[1]));
    }

    private static Callable<Boolean> framing(final SignWindow sign, final Rect expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Rect.equals compares all four edges, so a frame off by one pixel keeps the poll
                // going.
                return sign.getVisibility() == View.VISIBLE && expected.equals(signed(sign).signRect);
            }
        };
    }

    static Callable<Boolean> showing(final int windowId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The window must both exist in WindowStack and be showing.
                return WindowStack.findById(windowId) != null && WindowStack.findById(windowId).isShowing();
            }
        };
    }

    /**
     * mSignData is private in SignView, so the frame rect and key are read by reflection from the
     * SignWindow's view.
     */
    static SignView.SignData signed(SignWindow sign) throws Exception {
        Field data = SignView.class.getDeclaredField("mSignData");
        data.setAccessible(true);
        return (SignView.SignData) data.get(sign.getSignView());
    }
}
