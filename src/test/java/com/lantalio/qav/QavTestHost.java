/*
 * Gives the SDK tests a freshly started SDK and a way to read back all it wrote. start clears the
 * SDK's static singletons and trigger cache by reflection and quits the previous work thread. It
 * then sets the stub servers' limits and starts capture with fixed host ids. drain lets the main
 * looper and the work thread settle, and records joins uploaded, rolled and current logs into one
 * string. start must run before drain, which looks up the running QAV's work handler.
 */
package com.lantalio.qav;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lantalio.qav.module.lifecycle.LifecycleCreator;
import com.lantalio.qav.thirdparty.TPConfiguration;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.uelog.CompressUtils;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.webview.WebManager;
import com.lantalio.servers.LogServer;
import com.lantalio.servers.StubServers;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the SDK tests: its ids and the SDK's init, on a fresh process state.
 */
final class QavTestHost {

    /**
     * Fixed host ids; the upload test expects pid and vid to reach the server as qavtest and 42.
     */
    static final TPConfiguration.IIdsGenerator IDS = new TPConfiguration.IIdsGenerator() {
        public String pid() { return "qavtest"; }
        public String vid() { return "42"; }
        public String vname() { return "4.2"; }
        public String cid() { return "c1"; }
        public String uid() { return "u1"; }
        public String model() { return "robo"; }
        public String osVersion() { return "15"; }
        public String pkg() { return "com.lantalio.qavpm"; }
        public String ma() { return ""; }
        public String adid() { return "a1"; }
        public String nt() { return "wifi"; }
        public String mno() { return ""; }
        public String tsv() { return "1"; }
        public String ke() { return "k"; }
        public String catom() { return "26"; }
    };

    /**
     * The SDK without its uploader, so every record stays on this device for the test to read.
     */
    static Application start() throws Exception {
        Application app = start(10, 5);
        // Runs after start(10, 5), so it acts on the instance just started.
        QAV.make(app).setSender(null);
        return app;
    }

    /**
     * @param min    the log server's records per file
     * @param maxUp  the log server's files per upload round
     */
    static Application start(int min, int maxUp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stub servers are reset and given their limits before the SDK starts.
        StubServers.reset();
        LogServer.setLimits(min, maxUp);
        set(QAVCaptureStarter.class, "sInit", false);
        Field qav = QAV.class.getDeclaredField("instance");
        qav.setAccessible(true);
        // The old work looper is quit while its reference is still at hand, so the previous test's
        // thread stops taking messages.
        if (qav.get(null) != null) {
            ((QAV) qav.get(null)).getMWorkHandler().getLooper().quit();
        }
        qav.set(null, null);
        set(QAVLog.class, "instance", null);
        set(LifecycleCreator.class, "instance", null);
        WebManager.iBridge = null;
        Field cache = QTrigger.class.getDeclaredField("mTriggerCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        QAVCaptureStarter.start(app, IDS, true);
        return app;
    }

    /**
     * Runs the main looper and the SDK's work thread until both are idle.
     */
    static void drain() throws Exception {
        // Three rounds, as work on one thread can post more work to the other; each round idles
        // the main looper, then waits for a marker posted behind everything queued on the work
        // thread.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch latch = new CountDownLatch(1);
            new Handler(QAV.make(RuntimeEnvironment.getApplication()).getMWorkHandler().getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // The wait's result is not checked: after five seconds the round goes on even if the
            // marker never ran.
            latch.await(5, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every record written so far: those uploaded, the rolled files, oldest first, then the current
     * file.
     */
    static String records() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qav");
        StringBuilder sb = new StringBuilder();
        for (LogServer.Upload upload : LogServer.uploads()) {
            sb.append(upload.log);
        }
        // Rolled files are gzip and are read in name order; current.log is plain text and may not
        // exist yet.
        String[] rolled = uploadDir().list();
        Arrays.sort(rolled);
        for (String name : rolled) {
            sb.append(read(new GZIPInputStream(new FileInputStream(new File(uploadDir(), name)))));
        }
        File current = new File(dir, "current.log");
        if (current.exists()) {
            sb.append(read(new FileInputStream(current)));
        }
        return sb.toString();
    }

    static File uploadDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "qav/upload");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end, which stops the loop; a zero-byte read does not happen with
        // a non-empty buffer.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        CompressUtils.safeClose(in);
        // Bytes are gathered first and decoded once, so multi-byte UTF-8 characters such as 选中 are
        // not split at buffer edges.
        return out.toString("UTF-8");
    }

    private static void set(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // The null target makes this set a static field.
        field.set(null, value);
    }
}
