/*
 * Serves zipped offline packages from a temporary folder through the stub servers, then drives the
 * real download, install and lookup code. Each test polls the main looper until the outcome shows
 * up or ten seconds pass. The first test checks that a half-written cache file still ends in a
 * complete install, that a GET for the logo URL answers with the packed bytes, and that the image
 * cache holds that URL. The second checks that a download whose cache path is a folder never
 * reports 1001.
 */
package com.lantalio.hy.res;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.cyvabex.core.base.YResourceUriHelper;
import com.lantalio.host.Host;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.res.utils.DownloadData;
import com.lantalio.hy.res.utils.DownloadManager;
import com.lantalio.react.QReactNative;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.utils.QHyNetWorkUtil;
import com.lantalio.servers.PackageServer;
import com.lantalio.servers.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline packages: a newer package downloaded, resuming a partial file, and installed; a GET answered
 * from the package; an image of a package handed to the image cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflinePackageTest {

    private static final String LOGO = "https://rn.bundles.example/res/logo.png";
    /**
     * The bytes packed as logo.png and expected back from the offline-first GET.
     */
    private static final byte[] LOGO_BYTES = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @After
    public void tearDown() {
        // Clears the served folder so a later test does not serve this test's packages.
        PackageServer.setFolder(null);
    }

    @Test
    public void newerPackageResumesItsPartialDownloadAndItsImageIsCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.init(app, EnvType.RELEASE);
        // Version 2 of the package; the update request below says version 1 is installed, so this
        // one is newer.
        byte[] qp = packageBytes(2);
        File folder = Files.createTempDirectory("qp").toFile();
        File served = new File(folder, "qp/res_android/2.qp");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), qp);
        PackageServer.setFolder(folder);
        StubServers.start();

        // An earlier attempt left the first part of the package in its cache file.
        String url = "https://rn.bundles.example/qp/res_android/2.qp";
        // The DownloadData here serves only to learn where the cache file for this id, URL and
        // version lives. Half the package is written there, for example 150 of 300 bytes.
        File partial = new DownloadData("res_android", url, "2", 0, null).savefile;
        Files.write(partial.toPath(), Arrays.copyOf(qp, qp.length / 2));

        HyResInitializer.getInstance(app).sendSingleUpdateRequest(new HybridInfo("res_android", 1));
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper every 20 ms so posted install steps can run, until the version
        // reported for res_android is 2.
        while (QReactNative.getQPVersion("res_android") != 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        HybridInfo info = HybridManager.getInstance().getHybridInfoById("res_android");
        // The installed file must equal the whole served package, not only the half left in the
        // cache file.
        assertArrayEquals(qp, Files.readAllBytes(new File(info.path).toPath()));

        // The offline-first GET answers from the package.
        final byte[][] got = new byte[1][];
        QHyNetWorkUtil.request(LOGO, new QHyNetWorkUtil.Callback() {
            @Override
            public void onSuccess(String url, QHyNetWorkUtil.QResponse response) {
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Reads the body served from the package one byte at a time until end of
                    // stream.
                    for (int b; (b = response.getInputStream().read()) != -1; ) {
                        body.write(b);
                    }
                    got[0] = body.toByteArray();
                } catch (IOException e) {
                    // A read error fails the test instead of leaving got empty.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(String url, Exception e) {
                throw new AssertionError(e);
            }
        });
        end = System.currentTimeMillis() + 10000;
        while (got[0] == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(LOGO_BYTES, got[0]);

        Uri logo = Uri.parse(LOGO);
        // The scheme helper leaves the logo's https URL unchanged, and the main file cache already
        // holds an entry keyed by that URL.
        assertEquals(logo, YResourceUriHelper.getInstance().computeSchemeUri(app, logo));
        assertTrue(ImagePipelineFactory.getInstance().getMainFileCache().hasKey(new SimpleCacheKey(LOGO)));
    }

    @Test
    public void aDownloadWhoseCacheFileCannotBeWrittenFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.init(app, EnvType.RELEASE);
        File folder = Files.createTempDirectory("qp").toFile();
        File served = new File(folder, "qp/held_android/3.qp");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), packageBytes(3));
        PackageServer.setFolder(folder);
        StubServers.start();

        // Collects the what code of each message the download posts to the main looper.
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        DownloadData data = new DownloadData("held_android", "https://rn.bundles.example/qp/held_android/3.qp", "3", 0, handler);
        // A folder stands where the package's cache file goes, so no byte can be written.
        assertTrue(data.savefile.mkdirs());
        // download accepts the request; the outcome arrives later only as a message.
        assertTrue(DownloadManager.getInstance().download(data));
        long end = System.currentTimeMillis() + 10000;
        // Waits for either 1001 or 1002, then requires that 1001 never arrived.
        while (!messages.contains(1001) && !messages.contains(1002)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(messages.contains(1001));
    }

    private static byte[] packageBytes(int version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip before toByteArray writes its central directory; without that, the
        // archive would be incomplete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // The manifest always names res_android and maps the logo URL to the logo.png entry;
            // with version 2 it reads "version":2.
            zip.write(("{\"hybridId\":\"res_android\",\"version\":" + version + ",\"files\":{\"" + LOGO
                    + "\":\"logo.png\"}}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("logo.png"));
            zip.write(LOGO_BYTES);
        }
        return bytes.toByteArray();
    }
}
