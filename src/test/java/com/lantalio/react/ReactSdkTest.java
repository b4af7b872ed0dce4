/*
 * Tests the React Native SDK through the calls a host makes, on a plain Application with the
 * release environment set up before each test. Pages are started from a host activity and rebuilt
 * from the recorded intent. Offline packages are written as zip files and installed through
 * HybridManager, and served bundles come from a temp folder given to the package server. A
 * JSCallListener records every module, method and argument call made into the JS side, and called
 * and call search that record. waitFor idles the main looper inside a real-time loop, since
 * loading finishes outside the fake clock.
 */
package com.lantalio.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.cyvabex.core.base.YArguments;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.base.YReactImageHelper;
import com.cyvabex.core.base.YResourceUriHelper;
import com.cyvabex.core.cache.YReactCacheManager;
import com.lantalio.host.Host;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.react.base.QMainReactPackage;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.base.QRNSchemeController;
import com.lantalio.react.base.QReactHelper;
import com.lantalio.react.base.QReactHelperCreatCallback;
import com.lantalio.react.base.QReactPreloadCallback;
import com.lantalio.react.base.stack.QReactFrameBaseActivity;
import com.lantalio.react.bridge.loader.IBundleUrlMapper;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.devsupport.RnDebugActivity;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.modules.broadcast.BroadCastModule;
import com.lantalio.react.modules.nativevent.NativeEventModule;
import com.lantalio.react.modules.vc.VCManager;
import com.lantalio.servers.PackageServer;
import com.lantalio.servers.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native SDK through its public calls, as a host makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReactSdkTest {

    /**
     * The %s takes the id. packageFile's manifest and the assertions on loaded URLs therefore name
     * the same business bundle URL.
     */
    private static final String BIZ_URL = "https://rn.bundles.example/packages/%s_android/index.bundle";

    /**
     * Each entry is {module, method, args}. Access is synchronized because the listener may be
     * called from bridge threads.
     */
    private final List<Object[]> jsCalls = new ArrayList<>();
    private final CatalystInstanceImpl.JSCallListener listener = new CatalystInstanceImpl.JSCallListener() {
        @Override
        public void onCall(ReactApplicationContext context, String module, String method, Object[] args) {
            synchronized (jsCalls) {
                jsCalls.add(new Object[]{module, method, args});
            }
        }
    };
    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.init(app, EnvType.RELEASE);
        // The SDK starts once a process; each test runs as the release host on its own application.
        QGlobalEnv.getInstance().init(app, Host.env(EnvType.RELEASE));
        // Registered in each test and removed in tearDown, so the record does not carry over
        // between tests.
        CatalystInstanceImpl.addJSCallListener(listener);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CatalystInstanceImpl.removeJSCallListener(listener);
        // Clears the served folder, so a later test does not find this test's files.
        PackageServer.setFolder(null);
    }

    @Test
    public void initSetsUpEnvironmentImagesAndTheDefaultPackage() {
        boolean registered = false;
        for (Object p : QRNRuntime.getInstance().getQRNConfigure().getGlobalReactPackage()) {
            // The default package must be among the global packages registered by init.
            registered |= p instanceof QMainReactPackage;
        }
        assertTrue(registered);
        assertEquals("10010", QGlobalEnv.getInstance().getPid());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(YReactImageHelper.getInstance().hasExecutor());
        // A resource named like a top-level asset is read from the assets.
        assertEquals(Uri.parse("asset:///platform.android.min.js"), YResourceUriHelper.getInstance()
                .computeSchemeUri(app, Uri.parse("https://cdn.example/x/platform.android.min.js")));
        // Other resource names come back as the same Uri object, not a copy.
        Uri other = Uri.parse("https://cdn.example/x/logo.png");
        assertSame(other, YResourceUriHelper.getInstance().computeSchemeUri(app, other));
    }

    @Test
    public void plainObjectsKeepTheirLongFieldsAsNumbers() {
        WritableNativeArray array = new WritableNativeArray();
        YArguments.fromJavaArgs(array, new Stamp());
        // 1700000000000 is above the int range but below 2^53, so it arrives as a double with
        // exactly the same value. That is why the tolerance can be zero.
        assertEquals(1700000000000d, array.getMap(0).getDouble("time"), 0);
    }

    @Test
    public void pageOpensFromAnOfflinePackage() throws Exception {
        installPackage("qpdemo", 3);
        QReactFrameBaseActivity page = open("qpdemo").get();
        ReactRootView root = page.getRootView();
        // Waits in real time until the root view is visible and has a manager attached.
        waitFor(() -> root.getVisibility() == View.VISIBLE && root.getReactInstanceManager() != null);
        List<String> loaded = catalyst(root.getReactInstanceManager()).getLoadedSourceURLs();
        // The first loaded source is the platform bundle from the assets. The second is the
        // business bundle, whose URL carries a query string.
        assertTrue(loaded.get(0).endsWith("platform.android.min.js"));
        assertTrue(loaded.get(1).startsWith(String.format(BIZ_URL, "qpdemo") + "?"));
        assertTrue(called("AppRegistry", "runApplication", "naive"));
        // The version read back is the one the package was built with.
        assertEquals(3, QReactNative.getQPVersion("qpdemo_android"));
    }

    @Test
    public void pageOpensFromTheBundleServer() throws Exception {
        // No package is installed, so the business bundle must come from the bundle server.
        serve("packages/netdemo_android/index.bundle", "/* netdemo */");
        QReactFrameBaseActivity page = open("netdemo").get();
        ReactRootView root = page.getRootView();
        waitFor(() -> root.getReactInstanceManager() != null);
        assertTrue(catalyst(root.getReactInstanceManager()).getSourceURL()
                .startsWith(String.format(BIZ_URL, "netdemo") + "?pid=10010&vid=60001115"));
    }

    @Test
    public void devPageLoadsItsOneBundleFromTheConfiguredDevServer() throws Exception {
        // The dev bundle is served at the root path. The switch to DEV is undone in finally, so a
        // failure does not leave later tests in dev mode.
        serve("index.bundle", "/* dev */");
        QGlobalEnv.getInstance().init(app, Host.env(EnvType.DEV));
        try {
            // Only the host is set, and the expected URL shows that port 8081 is used when no port
            // is configured.
            HybridIdConfigure conf = new HybridIdConfigure("devdemo");
            conf.host = "127.0.0.1";
            ReactSharedPreferenceUtil.saveHybridIdList(Collections.singletonList(conf));
            ReactRootView root = open("devdemo").get().getRootView();
            waitFor(() -> root.getReactInstanceManager() != null);
            assertEquals("http://127.0.0.1:8081/index.bundle?platform=android&dev=false&minify=false",
                    catalyst(root.getReactInstanceManager()).getSourceURL());
            assertTrue(root.getReactInstanceManager().getDevSupportManager().getDevSupportEnabled());
        } finally {
            QGlobalEnv.getInstance().init(app, Host.env(EnvType.RELEASE));
        }
    }

    @Test
    public void newerOfflinePackageIsDownloadedWhileAPageOpens() throws Exception {
        installPackage("upd", 1);
        // Version 2 of the same id is served beside the installed version 1, and opening the page
        // must end with version 2 installed.
        serve("qp/upd_android/2.qp", Files.readAllBytes(packageFile("upd", 2).toPath()));
        open("upd");
        waitFor(() -> QReactNative.getQPVersion("upd_android") == 2);
    }

    @Test
    public void failedLoadEndsWithResult101() throws Exception {
        // Only another id's bundle is served, so loading "absent" fails. The page must finish with
        // the failure result and show the network-error toast.
        serve("packages/other_android/index.bundle", "/* other */");
        QReactFrameBaseActivity page = open("absent").get();
        waitFor(page::isFinishing);
        assertEquals(QReactNative.ACTIVITY_FAILURE, shadowOf(page).getResultCode());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingHybridIdEndsWithResult101() {
        QReactNative.startReactActivity(host, "x", "naive", null);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Without the hybridid extra the page finishes during setup, with no wait needed.
        intent.removeExtra("hybridid");
        QReactFrameBaseActivity page = start(intent).get();
        assertTrue(page.isFinishing());
        assertEquals(QReactNative.ACTIVITY_FAILURE, shadowOf(page).getResultCode());
    }

    @Test
    public void cancelledLoadingEndsWithResult102() throws Exception {
        // The host maps the business bundle to a server that never answers, so the page keeps loading.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final String url = "http://127.0.0.1:" + silent.getLocalPort() + "/index.bundle";
            // Re-initialising the SDK with a mapper that returns the silent URL for all three
            // environments sends the page's bundle request there.
            ReactSdk.init(app, Host.configure(app, EnvType.RELEASE).bundleUrlMapper(new IBundleUrlMapper() {
                public String mapDevBundleUrl(HybridIdConfigure c) { return url; }
                public String mapBetaBizBundleUrl(HybridIdConfigure c) { return url; }
                public String mapReleaseBizBundleUrl(HybridIdConfigure c) { return url; }
            }).build());
            QReactFrameBaseActivity page = open("slowdemo").get();
            // Cancelling the loading dialog must finish the page with the cancel result.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isFinishing());
            assertEquals(QReactNative.ACTIVITY_CANCLE, shadowOf(page).getResultCode());
        }
    }

    @Test
    public void embeddedHelperFollowsItsActivityAndSendsShowAndHide() throws Exception {
        installPackage("embed", 1);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // The root view is the activity's whole content, embedded directly rather than in a page
        // activity.
        ReactRootView root = new ReactRootView(activity);
        activity.setContentView(root);
        final boolean[] shown = new boolean[1];
        QReactHelper helper = QReactNative.createReactHelper(activity, backHandler(), app, root, "embed", "naive",
                new Bundle(), new Callback() {
                    @Override
                    public void onReactRootViewShown(ReactRootView view) {
                        shown[0] = true;
                    }
                });
        waitFor(() -> shown[0]);
        assertTrue(called("RCTDeviceEventEmitter", "emit", "onShow"));
        ReactInstanceManager manager = root.getReactInstanceManager();
        // The one helper holds one reference on the bridge core. onDestory must bring the count
        // back to 0 and detach the manager from the root.
        assertEquals(1, manager.getYCore().referenceCount);
        // What the page's script does: it renders a view into its root.
        UIManagerModule ui = manager.getCurrentReactContext().getNativeModule(UIManagerModule.class);
        // Tag 1001 names the new view in both calls, and setChildren places it under the root's
        // tag.
        ui.createView(1001, "RCTView", root.getRootViewTag(), Arguments.createMap());
        WritableArray children = Arguments.createArray();
        children.pushInt(1001);
        ui.setChildren(root.getRootViewTag(), children);
        shadowOf(Looper.getMainLooper()).idle();

        helper.onPause();
        assertTrue(called("RCTDeviceEventEmitter", "emit", "onHide"));
        // Clearing the record makes sure the onShow found next comes from onResume, not from the
        // first show.
        jsCalls.clear();
        helper.onResume(app, root, null);
        assertTrue(called("RCTDeviceEventEmitter", "emit", "onShow"));

        helper.onDestory();
        assertEquals(0, manager.getYCore().referenceCount);
        assertNull(root.getReactInstanceManager());
    }

    @Test
    public void preloadedBridgeIsReusedAndIdleOnesAreEvicted() throws Exception {
        String[] ids = {"pre_a", "pre_b", "pre_c", "pre_d", "pre_e"};
        for (String id : ids) {
            installPackage(id, 1);
        }
        // The first id is preloaded, and its manager is found in the cache before any page exists.
        preload(ids[0]);
        ReactInstanceManager first = cached(ids[0]);
        assertNotNull(first);

        // A page of the preloaded id runs on the preloaded bridge.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactRootView root = new ReactRootView(activity);
        QReactNative.createReactHelper(activity, backHandler(), app, root, ids[0], "naive", new Bundle(), null);
        waitFor(() -> root.getReactInstanceManager() != null);
        // The page gets the same manager object, so no new bridge was built for it.
        assertSame(first, root.getReactInstanceManager());

        // In use, it stays cached however many idle bridges come; idle ones beyond two are evicted.
        preload(ids[1]);
        ReactInstanceManager second = cached(ids[1]);
        preload(ids[2]);
        preload(ids[3]);
        preload(ids[4]);
        assertSame(first, cached(ids[0]));
        assertNull(cached(ids[1]));
        assertNull(second.getCurrentReactContext());
        assertNotNull(cached(ids[4]));
    }

    @Test
    public void concurrentRequestsForOneIdShareOneBridge() throws Exception {
        installPackage("twin", 1);
        final int[] done = new int[1];
        QReactPreloadCallback callback = new QReactPreloadCallback() {
            @Override
            public void onPreloadSuccess() {
                done[0]++;
            }

            @Override
            public void onPreloadError(String message) {
                throw new AssertionError(message);
            }
        };
        // Both preloads of the same id start before either finishes, and both callbacks must fire.
        QReactNative.preloadBridge(app, "twin", callback);
        QReactNative.preloadBridge(app, "twin", callback);
        waitFor(() -> done[0] == 2);
        final int[] bridges = new int[1];
        // walk visits each cached manager. The first function keeps those whose core carries
        // QRNInfo for this id, and the second counts them.
        YReactCacheManager.getInstance().walk(m -> m.hasYCore() && m.getYCore().getExt() != null
                && "twin".equals(m.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId), m -> bridges[0]++);
        assertEquals(1, bridges[0]);
    }

    // A broadcast to every page reaches the live bridges and skips a cached one whose context is gone.
    @Test
    public void untargetedBroadcastsSkipABridgeWithoutContext() throws Exception {
        installPackage("bc_live", 1);
        installPackage("bc_gone", 1);
        preload("bc_live");
        preload("bc_gone");
        // Destroying the cached manager removes its context, which is the case the broadcast must
        // skip.
        cached("bc_gone").destroy();
        // An empty target sends to every page. The call must still return true, even though one
        // bridge has no context.
        assertTrue(QReactNative.sendJsBroadCastReceiver("", "toAll", Arguments.createMap()));
        assertTrue(called("RCTDeviceEventEmitter", "emit", "toAll"));
        // A broadcast sent from a page through BroadCastModule must also reach the event emitter.
        cached("bc_live").getCurrentReactContext().getNativeModule(BroadCastModule.class)
                .sendBroadcast("fromPage", Arguments.createMap(), null);
        assertTrue(called("RCTDeviceEventEmitter", "emit", "fromPage"));
    }

    @Test
    public void openDeepLinkStartsAPage() {
        // initProps is URL-encoded JSON. The page must receive it decoded under qJsonInitProps in
        // its initProps bundle, with the module defaulting to naive.
        QRNSchemeController controller = scheme("qavpm://react/open?hybridId=linkdemo&initProps=%7B%22a%22%3A1%7D");
        Intent page = shadowOf(controller).getNextStartedActivityForResult().intent;
        assertEquals("linkdemo", page.getStringExtra("hybridid"));
        assertEquals("naive", page.getStringExtra("module"));
        assertEquals("{\"a\":1}", page.getBundleExtra("initProps").getString("qJsonInitProps"));
        assertTrue(controller.isFinishing());
        // Without a hybridId, the controller only finishes.
        assertTrue(scheme("qavpm://react/open").isFinishing());
    }

    @Test
    public void bizDeepLinkAsksThePageAndReturnsItsAnswer() throws Exception {
        installPackage("bizdemo", 1);
        preload("bizdemo");
        QRNSchemeController controller = scheme("qavpm://react/biz?hybridId=bizdemo");
        // The controller emits receiveScheme to the page with args [name, body], and the body
        // carries the callbackId and adrToken the page answers with.
        Object[] event = call("RCTDeviceEventEmitter", "emit", "receiveScheme");
        com.facebook.react.bridge.ReadableMap body = (com.facebook.react.bridge.ReadableMap) ((Object[]) event[2])[1];
        // The controller stays open while it waits for the page's answer.
        assertFalse(controller.isFinishing());

        // What the page's script does: answer by callbackId, then close the asking activity.
        ReactInstanceManager manager = cached("bizdemo");
        com.facebook.react.bridge.WritableMap answer = Arguments.createMap();
        answer.putString("ok", "yes");
        manager.getCurrentReactContext().getNativeModule(NativeEventModule.class)
                .sendNativeEvent(body.getString("callbackId"), answer);
        manager.getCurrentReactContext().getNativeModule(VCManager.class).closeActivity(body.getString("adrToken"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
        assertEquals("yes", shadowOf(controller).getResultIntent().getStringExtra("ok"));

        // An id with no bridge makes the controller finish at once with RESULT_CANCELED.
        QRNSchemeController unknown = scheme("qavpm://react/biz?hybridId=nobody");
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
    }

    @Test
    public void debugDeepLinkOpensTheLauncherOutsideRelease() {
        // In release, the debug link starts nothing.
        assertNull(shadowOf(scheme("qavpm://react/debug")).getNextStartedActivity());
        QGlobalEnv.getInstance().init(app, Host.env(EnvType.BETA));
        try {
            Intent next = shadowOf(scheme("qavpm://react/debug")).getNextStartedActivity();
            assertEquals(RnDebugActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            QGlobalEnv.getInstance().init(app, Host.env(EnvType.RELEASE));
        }
        // An unknown path only finishes the controller.
        assertTrue(scheme("qavpm://react/elsewhere").isFinishing());
    }

    // --- what a host and the page's script do, and waiting for them

    private ActivityController<QReactFrameBaseActivity> open(String hybridId) {
        // No module or props are passed. The page the SDK starts for a result is then rebuilt from
        // the intent recorded by the host's shadow.
        QReactNative.startReactActivity(host, hybridId, null, null);
        return start(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<QReactFrameBaseActivity> start(Intent intent) {
        try {
            // The class is read from the intent, so the test builds whichever page activity the
            // SDK chose to start.
            Class<QReactFrameBaseActivity> cls = (Class<QReactFrameBaseActivity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private QRNSchemeController scheme(String uri) {
        return Robolectric.buildActivity(QRNSchemeController.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    /**
     * Blocks until the preload callback reports success. An error fails the test from inside the
     * callback.
     */
    private void preload(String hybridId) throws Exception {
        final boolean[] done = new boolean[1];
        QReactNative.preloadBridge(app, hybridId, new QReactPreloadCallback() {
            @Override
            public void onPreloadSuccess() {
                done[0] = true;
            }

            @Override
            public void onPreloadError(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor(() -> done[0]);
    }

    private static ReactInstanceManager cached(final String hybridId) {
        // Finds a cached manager whose core is Dirty and whose QRNInfo names the id. A preloaded
        // bridge and one in use by a page both match, as the preload test relies on.
        return YReactCacheManager.getInstance().findReactInstanceManager(m -> m.hasYCore()
                && m.getYCore().instanceState == YInstanceState.Dirty
                && hybridId.equals(m.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId));
    }

    private static CatalystInstanceImpl catalyst(ReactInstanceManager manager) {
        return (CatalystInstanceImpl) manager.getCurrentReactContext().getCatalystInstance();
    }

    /** An offline package holding the business bundle of the id, installed as a download would be. */
    private void installPackage(String hybridId, int version) throws Exception {
        assertTrue(HybridManager.getInstance().install(app, packageFile(hybridId, version)));
    }

    private File packageFile(String hybridId, int version) throws Exception {
        // The file is written in the app's cache dir as id-version.qp, for example qpdemo-3.qp.
        File qp = new File(app.getCacheDir(), hybridId + "-" + version + ".qp");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(qp))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // The manifest names the id with the _android suffix and maps the business bundle URL
            // to the zip entry index.bundle. For qpdemo at version 3 it reads hybridId
            // qpdemo_android and version 3.
            zip.write(("{\"hybridId\":\"" + hybridId + "_android\",\"version\":" + version + ",\"files\":{\""
                    + String.format(BIZ_URL, hybridId) + "\":\"index.bundle\"}}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.bundle"));
            zip.write(("/* " + hybridId + " */").getBytes("UTF-8"));
        }
        return qp;
    }

    private void serve(String path, String content) throws Exception {
        serve(path, content.getBytes("UTF-8"));
    }

    private void serve(String path, byte[] content) throws Exception {
        // Each call makes a new temp folder and points the server at it, so a second serve call in
        // the same test replaces the first file.
        File folder = Files.createTempDirectory("bundles").toFile();
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        PackageServer.setFolder(folder);
        StubServers.start();
    }

    /**
     * Holds only when a recorded call matches; see call for how a match is decided.
     */
    private boolean called(String module, String method, String firstArg) {
        return call(module, method, firstArg) != null;
    }

    private Object[] call(String module, String method, String firstArg) {
        synchronized (jsCalls) {
            for (Object[] c : jsCalls) {
                Object[] args = (Object[]) c[2];
                // Matches on module, method and first argument only, and the earliest matching
                // record wins.
                if (module.equals(c[0]) && method.equals(c[1]) && args.length > 0 && firstArg.equals(args[0])) {
                    return c;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds of real time. Each round idles the main looper, tests the condition
        // and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static DefaultHardwareBackBtnHandler backHandler() {
        // A back handler that does nothing.
        return () -> { };
    }

    /** A plain object as a host hands it to the page, with a timestamp. */
    public static class Stamp {
        /**
         * The value is beyond the int range, so it only survives if it is kept as a long until it
         * becomes a double.
         */
        private long time = 1700000000000L;

        public long getTime() {
            return time;
        }
    }

    /**
     * Gives empty defaults for the creation callbacks the tests ignore and turns any error into a
     * failed assertion. onReactRootViewShown is left to each subclass.
     */
    private abstract static class Callback implements QReactHelperCreatCallback {
        @Override
        public void onCreateStarted() {
        }

        @Override
        public void onReactRootViewAttached(ReactRootView view) {
        }

        @Override
        public void onError(String errStr) {
            throw new AssertionError(errStr);
        }
    }
}
