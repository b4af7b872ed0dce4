/*
 * Checks rules of the capture SDK under Robolectric. The first test checks how a view's window
 * path, key and text are built. The others start the SDK through QavTestHost, drive activities,
 * drain both threads and search the joined records. They check that a recreated page keeps its
 * first page id, that native texts are still written when the WebView never answers, and that a
 * repeated list click is written again after a pause.
 */
package com.lantalio.qav;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.uelog.QAVOpenApi;
import com.lantalio.qav.uelog.QavListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = QApplication.class)
public class QavRulesTest {

    /**
     * Three-view page for the key and recreation tests; its view fields are package-visible so the
     * tests can key and read them directly.
     */
    public static class FormPage extends Activity {
        Button pay;
        TextView note;
        CheckBox agree;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            pay = new Button(this);
            pay.setText("Pay");
            root.addView(pay);
            note = new TextView(this);
            note.setText("Twenty characters!!!");
            root.addView(note);
            agree = new CheckBox(this);
            agree.setText("Agree");
            agree.setChecked(true);
            root.addView(agree);
            setContentView(root);
        }
    }

    private static final String FORM = FormPage.class.getName();

    @Test
    public void viewKeysCarryTheWindowPathCustomKeysAndHashedLongTexts() throws Exception {
        FormPage page = Robolectric.buildActivity(FormPage.class).setup().get();
        // The custom key holds an ASCII colon; the assertion below expects it after a caret,
        // turned into a full-width colon.
        QAVOpenApi.setCustomKey(page.pay, "order:1");
        QAVOpenApi.setKey(page.pay, "k");

        Keygen pay = new Keygen(page.pay);
        // The path names each view by class with its index, and the key given to setKey follows a
        // dash.
        assertEquals("Activity/LinearLayout[0]/Button[0]-k", pay.xpath);
        assertEquals(FORM + ":Activity/LinearLayout[0]/Button[0]-k^order：1", pay.key);
        assertEquals("Pay", pay.texts);
        // The 20-character text is expected as its first eight characters followed by the first
        // eight characters of its MD5.
        assertEquals("Twenty c" + Keygen.getMD5("Twenty characters!!!").substring(0, 8), new Keygen(page.note).texts);
        // A checked box is expected as its label, a colon, then the 选中 marker.
        assertEquals("Agree:选中", new Keygen(page.agree).texts);
    }

    @Test
    public void aRecreatedPageKeepsItsPageId() throws Exception {
        QavTestHost.start();
        ActivityController<FormPage> form = Robolectric.buildActivity(FormPage.class).setup();
        QavTestHost.drain();
        form.recreate();
        QavTestHost.drain();
        form.pause();
        Robolectric.buildActivity(QavSdkTest.PageB.class).setup();
        QavTestHost.drain();

        String records = QavTestHost.records();
        // A first arrival has an empty origin, the page, an empty field and the page id; after the
        // recreation this shape must still occur exactly once.
        Matcher first = Pattern.compile("\\*to\\*\\*" + Pattern.quote(FORM) + "\\*\\*(\\d+)\n").matcher(records);
        assertTrue(records, first.find());
        String pageId = first.group(1);
        assertFalse(records, first.find());
        // Leaving for PageB must carry that same id, so recreating did not give the page a new
        // one.
        assertTrue(records, records.contains("*to*" + FORM + "*" + QavSdkTest.PageB.class.getName() + "*" + pageId + "*"));
    }

    @Test
    public void nativeTextsAreRecordedWhenAWebPageNeverAnswers() throws Exception {
        QavTestHost.start();
        ActivityController<QavSdkTest.PageA> a = Robolectric.buildActivity(QavSdkTest.PageA.class).setup();
        QavTestHost.drain();
        a.pause();
        Robolectric.buildActivity(QavSdkTest.PageB.class).setup();
        // The text request is never answered, so the capture has to write the native texts on its
        // own.
        QavSdkTest.awaitRequest(a.get().webView, "qav.collectTexts");

        String records = "";
        // Up to 30 rounds, about six seconds of looper time, for the work thread's delayed polls
        // to give up and write the text record.
        for (int i = 0; i < 30 && !records.contains("*text*"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            QavTestHost.drain();
            records = QavTestHost.records();
        }
        assertTrue(records, records.contains("*text*" + QavSdkTest.PageA.class.getName() + "*Hello:"));
        assertFalse(records, records.contains("*text*http"));
    }

    @Test
    public void aRepeatedActionAfterTheFilterWindowIsRecordedAgain() throws Exception {
        QavTestHost.start();
        QavSdkTest.PageB page = Robolectric.buildActivity(QavSdkTest.PageB.class).setup().get();
        QavTestHost.drain();
        // Installs the recording wrapper with no listener of the app's behind it.
        QavListListener.setOnItemClickListener(page.list, null);
        page.list.performItemClick(page.list.getChildAt(0), 0, 0);
        // The 400 ms gap must outlast the duplicate filter; QavSdkTest shows the same click with
        // no gap written only once.
        Thread.sleep(400);
        page.list.performItemClick(page.list.getChildAt(0), 0, 0);

        String records = QavTestHost.records();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences; two means both clicks were written.
        assertEquals(records, 2, records.split("\\*itemClick:TextView\\*0\\*", -1).length - 1);
    }
}
