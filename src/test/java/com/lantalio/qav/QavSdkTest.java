/*
 * End-to-end tests of the capture SDK under Robolectric: page lifecycle records, list clicks,
 * page-text capture, log rolling and upload, and the WebView bridge. Each test starts the SDK
 * fresh through QavTestHost and drives activities with controllers. It calls drain so the main
 * looper and the SDK's work thread settle, then asserts on the star-separated lines from records.
 * awaitRequest and pageSends play the page script's side: the first reads the bridge's newest
 * request from the WebView's last loaded URL, the second calls the channel object the SDK
 * registered. Both are also used by QavRulesTest and BallTest.
 */
package com.lantalio.qav;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.trigger.LogTrigger;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.uelog.QavListListener;
import com.lantalio.qav.webview.WebManager;
import com.lantalio.qav.webview.qav.QavManager;
import com.lantalio.qav.webview.qav.QavResultListener;
import com.lantalio.servers.LogServer;
import com.lantalio.servers.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class)
public class QavSdkTest {

    /**
     * Page with a visible text, a checked box, an empty field with a hint, a GONE view and a 200 x
     * 200 WebView, so leaving it gives both native texts and a text request to the WebView.
     */
    public static class PageA extends Activity {
        WebView webView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView hello = new TextView(this);
            hello.setText("Hello");
            root.addView(hello);
            CheckBox agree = new CheckBox(this);
            agree.setText("Agree");
            agree.setChecked(true);
            root.addView(agree);
            EditText name = new EditText(this);
            name.setHint("Your name");
            root.addView(name);
            TextView hidden = new TextView(this);
            hidden.setText("hidden");
            hidden.setVisibility(View.GONE);
            root.addView(hidden);
            webView = new WebView(this);
            root.addView(webView, new LinearLayout.LayoutParams(200, 200));
            setContentView(root);
        }
    }

    /**
     * One ListView of three rows; the target of the list-click tests and the page jumped to when
     * leaving PageA.
     */
    public static class PageB extends Activity {
        ListView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            list = new ListView(this);
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    Arrays.asList("row 0", "row 1", "row 2")));
            setContentView(list);
        }
    }

    private static final String A = PageA.class.getName();
    private static final String B = PageB.class.getName();

    @Test
    public void pageLifecycleRecordsPagesJumpsLoadTimeAndBackground() throws Exception {
        QavTestHost.start();
        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).setup();
        QavTestHost.drain();
        a.pause();
        ActivityController<PageB> b = Robolectric.buildActivity(PageB.class).setup();
        a.stop();
        QavTestHost.drain();
        b.pause().stop();
        b.start();
        QavTestHost.drain();

        String records = QavTestHost.records();
        assertTrue(records, records.contains("*start*new\n"));
        assertTrue(records, records.contains("QAV_PageLoadDuration_" + A + "_"));
        // Captures the page id of the first arrival at A, whose origin and the field after A are
        // empty.
        Matcher toA = Pattern.compile("\\d+\\*to\\*\\*" + Pattern.quote(A) + "\\*\\*(\\d+)\n").matcher(records);
        assertTrue(records, toA.find());
        // The jump from A to B must reuse that id, followed by one more number.
        assertTrue(records, Pattern.compile("\\*to\\*" + Pattern.quote(A + "*" + B + "*" + toA.group(1)) + "\\*\\d+\n")
                .matcher(records).find());
        // Stopping B and starting it again is expected to write an end of type switch before a
        // start of type recover.
        assertTrue(records, records.indexOf("*end*switch\n") < records.indexOf("*start*recover\n"));
    }

    @Test
    public void listItemActionsAreRecordedOnceAndPassedOn() throws Exception {
        QavTestHost.start();
        PageB page = Robolectric.buildActivity(PageB.class).setup().get();
        QavTestHost.drain();
        final List<Integer> clicked = new ArrayList<Integer>();
        // The wrapper is installed before any click, and the app's listener must still get all
        // three.
        QavListListener.setOnItemClickListener(page.list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        page.list.performItemClick(page.list.getChildAt(1), 1, 1);
        // The same row again at once is passed on but not written a second time; row 2 straight
        // after is written because it differs.
        page.list.performItemClick(page.list.getChildAt(1), 1, 1);
        page.list.performItemClick(page.list.getChildAt(2), 2, 2);

        String records = QavTestHost.records();
        assertEquals(Arrays.asList(1, 1, 2), clicked);
        assertEquals(records, 1, count(records, "*itemClick:TextView*1*" + B + ":"));
        // Item records are expected to show [-] in place of the row's index in the window path,
        // followed by the row's text.
        assertTrue(records, records.contains("/TextView[-]*row 1*"));
        assertEquals(records, 1, count(records, "*itemClick:TextView*2*" + B + ":"));
    }

    @Test
    public void leavingAPageRecordsItsNativeAndWebViewTexts() throws Exception {
        QavTestHost.start();
        ActivityController<PageA> a = Robolectric.buildActivity(PageA.class).setup();
        QavTestHost.drain();
        a.pause();
        Robolectric.buildActivity(PageB.class).setup();
        a.stop();
        WebView webView = a.get().webView;
        // The bridge asks A's WebView for texts only after A is left; the callback id ties the
        // page's answer to that request.
        String callbackId = awaitRequest(webView, "qav.collectTexts");
        // The answer gives the page URL as its id and two texts, one holding a colon.
        pageSends(webView, "{\"responseId\":\"" + callbackId + "\",\"responseData\":"
                + "{\"ret\":true,\"id\":\"http://h5.example/page?x=1\",\"texts\":[\"H5 text\",\"a:b\"]}}");

        String records = "";
        // Stops as soon as a web text record appears, or after 50 rounds.
        for (int i = 0; i < 50 && !records.contains("*text*http"); i++) {
            Thread.sleep(50);
            // The capture polls for the page's answer with delayed posts on the work thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            QavTestHost.drain();
            records = QavTestHost.records();
        }
        assertTrue(records, records.contains("*text*" + A + "*Hello:选中:Your name"));
        // The web record uses the URL without its query, with ASCII colons in the URL and inside
        // texts turned full-width, and the texts joined by ASCII colons.
        assertTrue(records, records.contains("*text*http：//h5.example/page*H5 text:a：b\n"));
    }

    @Test
    public void logFilesAreRolledAndUploadedWithinTheServersLimitsAndFailedOnesKept() throws Exception {
        StubServers.start();
        // Stub server limits of three records per file and one file per upload round.
        Application app = QavTestHost.start(3, 1);
        // Waits up to five seconds for QAV.getLogCount to report the server's three.
        for (int i = 0; i < 50 && QAV.getLogCount() != 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, QAV.getLogCount());
        LogTrigger log = QTrigger.newLogTrigger(app);
        log.log("k", "v1");
        QAV.make(app).upload(false);
        QavTestHost.drain();
        // With the server up, nothing is left waiting in the upload directory.
        assertEquals(0, QavTestHost.uploadDir().list().length);

        log.log("k", "v2");
        StubServers.stop();
        QAV.make(app).upload(false);
        QavTestHost.drain();
        // With the server down the round fails and one file stays behind.
        assertEquals(1, QavTestHost.uploadDir().list().length);

        StubServers.start();
        log.log("k", "v3");
        QAV.make(app).upload(true);
        QavTestHost.drain();
        List<LogServer.Upload> uploads = LogServer.uploads();
        // Exactly one upload this round, matching the one-file limit; it holds the start record,
        // v1 and v2 in that order.
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).log, uploads.get(0).log.matches("(?s)\\d+\\*start\\*new\n\\d+\\*k:set\\*v1\n\\d+\\*k:set\\*v2\n"));
        assertEquals("qavtest", uploads.get(0).c.get("pid").getAsString());
        assertEquals("42", uploads.get(0).c.get("vid").getAsString());
        assertTrue("the ids go over https", uploads.get(0).secure);
        // One file, the one ending with v3, is still waiting after this round.
        assertEquals(1, QavTestHost.uploadDir().list().length);

        QAV.make(app).upload(false);
        QavTestHost.drain();
        // uploads() lists the earlier upload first, so index 1 is this round's.
        assertTrue(LogServer.uploads().get(1).log.endsWith("*k:set*v3\n"));
        assertEquals(0, QavTestHost.uploadDir().list().length);
    }

    @Test
    public void webViewBridgeRequestIsAnsweredByThePageAndPageRequestsGetAnAnswer() throws Exception {
        Application app = QavTestHost.start();
        WebView webView = new WebView(app);
        final List<String> answers = new ArrayList<String>();
        // A bridge call with data x=3, y=4; the listener collects every answer it is given.
        new QavManager().process(webView, "{\"x\":3,\"y\":4}", new QavResultListener() {
            @Override
            public void result(String json) {
                answers.add(json);
            }
        });
        String callbackId = awaitRequest(webView, "qav.look");
        // The request, a loaded script URL, must carry the data object unchanged.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"data\":{\"x\":3,\"y\":4}"));
        pageSends(webView, "{\"responseId\":\"" + callbackId + "\",\"responseData\":{\"ret\":true,\"id\":\"p\"}}");
        // A second answer under the same response id is expected to be dropped, leaving only the
        // first.
        pageSends(webView, "{\"responseId\":\"" + callbackId + "\",\"responseData\":{\"ret\":true,\"id\":\"again\"}}");
        assertEquals(Arrays.asList("{\"ret\":true,\"id\":\"p\"}"), answers);

        // A request from the page to the share handler must be answered under the page's own
        // callback id with ret false and code 404.
        pageSends(webView, "{\"callbackId\":\"page1\",\"handlerName\":\"share\",\"data\":{}}");
        String reply = shadowOf(webView).getLastLoadedUrl();
        assertTrue(reply, reply.contains("\"responseId\":\"page1\"") && reply.contains("\"ret\":false")
                && reply.contains("\"code\":404"));
    }

    /**
     * Waits for the bridge to ask the page, and gives the request's callback id.
     */
    public static String awaitRequest(WebView webView, String handler) throws Exception {
        // Takes the callback id that starts with native and comes just before the given handler
        // name in the request's JSON.
        Pattern request = Pattern.compile("\"callbackId\":\"(native[^\"]+)\",\"handlerName\":\"" + Pattern.quote(handler) + "\"");
        // Up to 100 tries 20 ms apart, about two seconds plus looper time, before failing the
        // test.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the last loaded URL is read, so a request followed by a later load is not
            // found; a null URL is matched as empty.
            String url = shadowOf(webView).getLastLoadedUrl();
            Matcher m = request.matcher(url == null ? "" : url);
            if (m.find()) {
                return m.group(1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + handler + " request");
    }

    /**
     * The page script's call of the channel the SDK installs.
     */
    public static void pageSends(WebView webView, String json) throws Exception {
        Object channel = shadowOf(webView).getJavascriptInterface(WebManager.CHANNEL_NAME);
        Method send = channel.getClass().getMethod("send", String.class);
        // setAccessible lets the call through even where the channel's class is not public.
        send.setAccessible(true);
        send.invoke(channel, json);
        // Idles the main looper so anything the channel posted there runs before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String text, String part) {
        int n = 0;
        // Restarts one past each hit, so overlapping occurrences are counted too.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
