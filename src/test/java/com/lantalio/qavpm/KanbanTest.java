/*
 * Exercises the kanban window that opens when the floating ball is dropped on a view, under
 * Robolectric with stub servers. Setup places one button on a debug activity and signs in through
 * the stub sign-in server. The tests store daily and recent figures in the bind server, drag the
 * ball onto the button with dragOnto and wait for the kanban to finish loading. They then check
 * its charts, saved binds and login handling. signIn and dragOnto are also used by HeatMapTest.
 */
package com.lantalio.qavpm;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;
import com.lantalio.qav.Keygen;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.retrofit.LoginService;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.KanbanWindow;
import com.lantalio.qavpm.view.login.LoginWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.window.WindowHelper;
import com.lantalio.servers.BindServer;
import com.lantalio.servers.SignInServer;
import com.lantalio.servers.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.lantalio.qavpm.Overlay.centerOf;
import static com.lantalio.qavpm.Overlay.idleUntil;
import static com.lantalio.qavpm.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KanbanTest {
    /**
     * Seven day labels; every daily figure array here has seven values, one per day.
     */
    private static final String[] DAYS = {"12-10", "12-11", "12-12", "12-13", "12-14", "12-15", "12-16"};
    private DebugActivity activity;
    private Button target;

    @Before
    public void openAPageWithAButtonAndSignIn() {
        StubServers.start();
        StubServers.reset();
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        target = new Button(activity);
        target.setText("Buy");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(120, 80, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = 150;
        lp.topMargin = 60;
        activity.addContentView(target, lp);
        shadowOf(Looper.getMainLooper()).idle();
        signIn("zhang.san");
    }

    /**
     * Signs in without the UI. A verify code is requested first so the stub sign-in server has one
     * to report for this id. The token fetched with that code is then stored in the runtime with
     * the id and saved. Swapping the first two calls would leave no code to exchange.
     */
    static void signIn(String id) {
        LoginService service = QAVRuntime.getInstance().getLoginService();
        service.sendVerifyCode(id).toBlocking().single();
        QAVRuntime.getInstance().setToken(service.getToken(id, SignInServer.codeSentTo(id)).toBlocking().single().data.token);
        QAVRuntime.getInstance().setRtxId(id);
        QAVRuntime.getInstance().saveLocalConf();
    }

    /**
     * Drags the ball onto the view and lifts the finger there, with a frame between two events as
     * on a device, so that the ball is laid out where the finger left it.
     */
    static void dragOnto(View view) throws Exception {
        // Events go to the parent of the ball window's root, as in Overlay.drag.
        View content = (View) Overlay.ball().getRootView().getParent();
        int[] from = centerOf(Overlay.ballView());
        int[] to = centerOf(view);
        final Rect framed = new Rect();
        view.getGlobalVisibleRect(framed);
        // The sign window's rect leaves out the status bar, so the expected frame is the view's
        // visible rect moved up by its height.
        framed.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        long down = SystemClock.uptimeMillis();
        // Twelve events: i = 0 presses at the ball, 1 to 10 each move a tenth of the way, and 11
        // lifts at the target.
        for (int i = 0; i <= 11; i++) {
            if (i == 11) {
                // As a user does, the finger is lifted once the view under it is framed.
                Overlay.idleUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return sign.getVisibility() == View.VISIBLE && framed.equals(BallTest.signed(sign).signRect);
                    }
                });
            }
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // step stops at 10, so the lift lands exactly on the target's center; for example i =
            // 5 gives from[0] + (to[0] − from[0]) × 5 / 10, halfway. Multiplying before dividing
            // keeps the integer rounding from piling up across steps.
            int step = Math.min(i, 10);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10, 0);
            content.dispatchTouchEvent(event);
            event.recycle();
            // 16 ms of looper time after each event acts as one frame, so the ball's new position
            // is laid out before the next event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Drags the ball onto the button and waits for the kanban's query to finish.
     */
    private KanbanWindow releaseOverTheButton() throws Exception {
        // Lets 600 ms of pending main-looper work run before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        dragOnto(target);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                KanbanWindow kanban = (KanbanWindow) WindowStack.findById(KanbanWindow.ID);
                // Done only when the kanban exists, is showing and has finished its query; a
                // window still loading has no figures yet.
                return kanban != null && kanban.isShowing() && !kanban.isLoading();
            }
        });
        return (KanbanWindow) WindowStack.findById(KanbanWindow.ID);
    }

    /**
     * Reads one data set's y values in entry order, so index 6 is the seventh day.
     */
    private static float[] values(LineChart chart, int set) {
        LineDataSet data = (LineDataSet) chart.getData().getDataSetByIndex(set);
        float[] values = new float[data.getEntries().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.getEntries().get(i).getVal();
        }
        return values;
    }

    @Test
    public void theKanbanShowsTheServersFiguresAndSavesNamesPictureAndAPickedMatchText() throws Exception {
        String viewKey = new Keygen(target).key;
        String pageKey = ViewUtil.getPageName(target);
        // The view's pv rises from 5 to 11 and its uv from 1 to 7 over the seven days; the page's
        // pv rises from 50 to 110.
        BindServer.setFigures(viewKey, DAYS, new int[]{5, 6, 7, 8, 9, 10, 11}, new int[]{1, 2, 3, 4, 5, 6, 7});
        BindServer.setFigures(pageKey, DAYS, new int[]{50, 60, 70, 80, 90, 100, 110}, new int[]{9, 9, 9, 9, 9, 9, 9});
        // Two hourly points: pv 3 and 4, uv 1 and 2.
        BindServer.setRecentFigures(viewKey, new String[]{"10:00", "11:00"}, new int[]{3, 4}, new int[]{1, 2});

        KanbanWindow kanban = releaseOverTheButton();
        ViewGroup pages = kanban.$(R.id.atom_qavpm_viewpager);
        // The view pager's second page charts the recent figures: its first data set's second
        // value is the pv 4 stored for 11:00.
        assertEquals(4f, values((LineChart) pages.getChildAt(1).findViewById(R.id.lc_item_qaveditview_chart), 0)[1], 0);
        LineChart chart = kanban.$(R.id.lc_item_qaveditview_chart);
        // The first page starts with two sets, pv then uv; index 6 reads the last day, 11 and 7.
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(11f, values(chart, 0)[6], 0);
        assertEquals(7f, values(chart, 1)[6], 0);
        assertEquals("12-10", chart.getData().getXVals().get(0));
        kanban.$(R.id.atom_qavpm_pagedata).performClick();
        // Clicking the page-data toggle adds a third set with the page's pv, whose last day is
        // 110.
        assertEquals(110f, values(chart, 2)[6], 0);

        ((EditText) kanban.$(R.id.atom_qavpm_editview_name)).setText("Buy button");
        ((EditText) kanban.$(R.id.atom_qavpm_editview_page)).setText("Debug page");
        // Saving stores the name under the view's key and the page name under the page key, and
        // uploads a picture whose URL is kept in the view's bind.
        kanban.$(R.id.atom_qavpm_titlebar_save).performClick();
        idleUntil(toast("保存成功"));
        JsonObject saved = BindServer.savedBind(viewKey);
        assertEquals("Buy button", saved.get("title").getAsString());
        assertEquals("Debug page", BindServer.savedBind(pageKey).get("title").getAsString());
        assertNotNull(BindServer.picture(saved.get("picUrl").getAsString()));

        // Opening the kanban again reloads the saved bind: the name field is filled and the bind's
        // id shows as ID:1.
        kanban = releaseOverTheButton();
        assertEquals("Buy button", ((EditText) kanban.$(R.id.atom_qavpm_editview_name)).getText().toString());
        assertEquals("ID:1", kanban.<android.widget.TextView>$(R.id.atom_qavpm_editview_name_id).getText().toString());
        // The match-text list offers the button's own text first; picking it makes the kanban load
        // again, so the test waits before editing.
        kanban.$(R.id.atom_qavpm_advanced_match_text_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView texts = null;
        for (View root : WindowHelper.getInstance().getWindowView()) {
            if (root.findViewById(R.id.atom_qavpm_list) != null) {
                texts = (ListView) root.findViewById(R.id.atom_qavpm_list);
            }
        }
        assertEquals("Buy", texts.getItemAtPosition(0));
        texts.performItemClick(null, 0, 0);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((KanbanWindow) WindowStack.findById(KanbanWindow.ID)).isLoading();
            }
        });
        ((EditText) kanban.$(R.id.atom_qavpm_editview_name)).setText("Buy button, by text");
        // Clearing toasts makes the next wait see this save's toast rather than the earlier one.
        ShadowToast.reset();
        kanban.$(R.id.atom_qavpm_titlebar_save).performClick();
        idleUntil(toast("保存成功"));
        saved = BindServer.savedBind(viewKey);
        assertEquals("Buy button, by text", saved.get("title").getAsString());
        // The saved bind now marks the view as matched by text, with the picked text as its first
        // key text.
        assertTrue(saved.get("mKeyText").getAsBoolean());
        assertEquals("Buy", saved.getAsJsonArray("descKeyTexts").get(0).getAsString());
    }

    @Test
    public void anExpiredTokenSendsTheUserBackToSignIn() throws Exception {
        // After this reset the token from setup's sign-in is expected to be refused: the kanban
        // shows its error and disables save, and the runtime logs out and stores an empty token.
        StubServers.reset();
        KanbanWindow kanban = releaseOverTheButton();
        assertEquals(View.VISIBLE, kanban.$(R.id.atom_qavpm_error).getVisibility());
        assertFalse(kanban.$(R.id.atom_qavpm_titlebar_save).isEnabled());
        assertFalse(QAVRuntime.getInstance().isLogin());
        assertEquals("", activity.getSharedPreferences("QAV_PM", 0).getString("token", null));

        // Closing the kanban and dragging again now ends at the sign-in prompt toast and the login
        // window instead of a kanban.
        kanban.$(R.id.atom_qavpm_titlebar_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        dragOnto(target);
        idleUntil(toast("请先登录"));
        BaseWindow login = WindowStack.findById(LoginWindow.ID);
        assertTrue(login.isShowing());
        assertEquals(View.VISIBLE, login.$(R.id.atom_qavpm_view_login).getVisibility());
    }
}
