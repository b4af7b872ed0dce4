/*
 * Walks the React Native developer tools as a beta host. The RnDebugActivity launcher's buttons
 * start screens, and the choices those screens save are read back through the SDK's own readers:
 * QRNInfo for bundle loading and ReactSharedPreferenceUtil for log settings. The open helper takes
 * each started screen from the shadow's started-intent queue and builds it with Robolectric. A
 * local HttpServer receives the log lines the SDK posts once sending is switched on. tearDown
 * removes the Timber trees and returns the environment to release for later tests.
 */
package com.lantalio.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvabex.core.log.Timber;
import com.lantalio.host.Host;
import com.lantalio.qavpm.OverlayTestRunner;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.base.ReactInit;
import com.lantalio.react.devsupport.DevJsBundleLoadWayActivity;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.devsupport.RnDebugActivity;
import com.lantalio.react.devsupport.RnDebugFragment;
import com.lantalio.react.devsupport.log.DevLogActivity;
import com.lantalio.react.devsupport.log.LocalLogSettings;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.qrnlib.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer tools, in the program with the overlay started: the debug launcher opens its settings
 * screens, and what they save is read back by the code that uses it; its notification test page sends to a
 * name it registered.
 */
@RunWith(OverlayTestRunner.class)
public class DevToolsTest {

    @After
    public void tearDown() {
        Timber.uprootAll();
        // Puts back the release environment that the other tests expect.
        QGlobalEnv.getInstance().init(RuntimeEnvironment.getApplication(), Host.env(EnvType.RELEASE));
    }

    @Test
    public void launcherOpensTheSettingsScreensAndTheirSettingsAreReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.init(app, EnvType.BETA);
        // The SDK starts once a process; this test runs as a beta host, whose start stores the log defaults.
        QGlobalEnv.getInstance().init(app, Host.env(EnvType.BETA));
        ReactInit.getInstance().initEnvAndJSBundleConfigure();
        RnDebugActivity launcher = Robolectric.buildActivity(RnDebugActivity.class).setup().get();
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.main_fm_container) instanceof RnDebugFragment);

        // Bundle load way: add an id, choose the dev server for it and save.
        launcher.findViewById(R.id.main_bt_hybridid_debug).performClick();
        // The click only queues a start intent. open checks that the intent names the expected
        // screen and then builds that screen from it.
        Activity loadWay = open(launcher, DevJsBundleLoadWayActivity.class);
        ((EditText) loadWay.findViewById(R.id.dev_jsbundle_et_add)).setText("tooldemo");
        loadWay.findViewById(R.id.dev_jsbundle_way_add_confirm).performClick();
        ArrayList<View> added = new ArrayList<>();
        // The new row is found by its text inside the id list container.
        loadWay.findViewById(R.id.dev_jsbundle_hybridId_container).findViewsWithText(added, "tooldemo", View.FIND_VIEWS_WITH_TEXT);
        // A long press asks to delete the row; lifting the finger opens nothing.
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share one down time. The one-second idle between them on the fake clock goes
        // past the long-press timeout, so the UP ends a long press rather than a tap.
        added.get(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        added.get(0).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(View.VISIBLE, loadWay.findViewById(R.id.dev_jsbundle_container).getVisibility());
        // A plain click on the row opens its detail fields for editing.
        added.get(0).performClick();
        loadWay.findViewById(R.id.dev_jsbundle_rb_local_server).performClick();
        ((EditText) loadWay.findViewById(R.id.dev_jsbundle_et_host)).setText("127.0.0.1");
        ((EditText) loadWay.findViewById(R.id.dev_jsbundle_et_port)).setText("8081");
        loadWay.findViewById(R.id.dev_jsbundle_detail_save).performClick();
        // The saved configuration is read back through the SDK, not from the screen.
        HybridIdConfigure conf = QRNInfo.findHybridIdConfigure("tooldemo");
        assertEquals(EnvType.DEV, conf.envType);
        assertEquals("127.0.0.1", conf.host);
        assertEquals("8081", conf.port);

        // Log settings: sending to the developer's log server, printing to logcat on; the SDK's logs reach the server.
        final List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, and the URL below uses the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            // The \A delimiter makes the Scanner return the whole request body as one token.
            received.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A response length of -1 means no body is sent.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
        launcher.findViewById(R.id.main_bt_log).performClick();
        Activity log = open(launcher, DevLogActivity.class);
        ((EditText) log.findViewById(R.id.dev_log_et_url)).setText(url);
        ((CheckBox) log.findViewById(R.id.dev_reactlog_cb_send_log)).setChecked(true);
        ((CheckBox) log.findViewById(R.id.dev_reactlog_cb_print_as)).setChecked(true);
        log.findViewById(R.id.dev_log_save).performClick();
        assertTrue(log.isFinishing());
        LocalLogSettings settings = ReactSharedPreferenceUtil.getLogSettingModule();
        assertEquals(url, settings.getUrl());
        assertTrue(settings.isCanPrintLogForAS());
        for (int i = 0; i < 20; i++) {
            Timber.tag("YRN").d("line %d", i);
        }
        // Waits in real time, at most 10 seconds and checking every 20 ms, because the upload is
        // not driven by idling the main looper.
        for (long end = System.currentTimeMillis() + 10000; received.isEmpty(); Thread.sleep(20)) {
            assertTrue("nothing sent", System.currentTimeMillis() < end);
        }
        server.stop(0);
        assertTrue(received.get(0), received.get(0).contains("line 19"));

        // Notification test page: register a name, then send to it.
        launcher.findViewById(R.id.main_bt_broadcast).performClick();
        // Runs the pending fragment transaction, so the page can be found by its tag.
        launcher.getFragmentManager().executePendingTransactions();
        View page = launcher.getFragmentManager().findFragmentByTag("BrodCastTest").getView();
        ((EditText) page.findViewById(R.id.broadcast_ed_name)).setText("qav-tool-note");
        page.findViewById(R.id.broadcast_btn_register).performClick();
        ((EditText) page.findViewById(R.id.broadcast_ed_data)).setText("{ \"a\" : 1 }");
        page.findViewById(R.id.broadcast_btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast shows the data re-serialized without spaces, so it passed through a JSON
        // parser on its way to the registered name.
        assertEquals("qav-tool-note 接收到了信息: {\"a\":1}", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the next intent the source activity started and checks its component class. It then
     * builds that activity from the same intent, so the new screen receives its extras.
     */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
