/*
 * Drives, under Robolectric, the native modules and view managers that QMainReactPackage
 * registers, calling each as a page's script would and checking what comes back. Each test opens
 * pages through open(), which installs a zipped offline package for a hybrid id, starts the React
 * activity from a plain host activity and waits until that page's React context exists; context()
 * then returns that context so modules can be fetched from it. Every call native code makes into
 * script is caught by a listener on CatalystInstanceImpl and stored in jsCalls, which emitted()
 * and event() poll, while Answer keeps what a callback was last given. setUp must run before any
 * page opens, because it initialises Host and attaches the listener, and tearDown destroys every
 * page that start() recorded. MediaStore and CountedMediaStore serve image rows from an in-memory
 * SQLite table for the photo tests.
 */
package com.lantalio.react.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.react.uimanager.UIManagerModule;
import com.lantalio.react.modules.cameraroll.CameraRollModule;
import com.lantalio.react.qrnlib.R;
import com.lantalio.react.views.picker.wheel.ReactPickerShadowNode;
import com.lantalio.react.views.picker.wheel.WheelAdapter;
import com.lantalio.react.views.picker.wheel.WheelView;
import com.lantalio.react.views.recyclerview.RefreshableRecyclerView;
import com.lantalio.react.views.scroll.QReactScrollableView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.uimanager.ViewManager;
import com.lantalio.host.Host;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.react.QReactNative;
import com.lantalio.react.ReactSdk;
import com.lantalio.react.base.stack.QReactFrameBaseActivity;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.modules.broadcast.BroadCastModule;
import com.lantalio.react.modules.cookie.CookieModule;
import com.lantalio.react.modules.deviceinfo.DeviceInfoModule;
import com.lantalio.react.modules.displayinfo.DisplayInfoModule;
import com.lantalio.react.modules.qimageuploader.QImageUploaderModule;
import com.lantalio.react.modules.scheme.SchemeModule;
import com.lantalio.react.modules.share.QShareForNeedModule;
import com.lantalio.react.modules.vc.VCManager;
import com.lantalio.servers.ImageUploadServer;
import com.lantalio.servers.StubServers;
import com.lantalio.qavpm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.vallalia.flight.csugc.reactnative.qrn.YRNCookieManagerHandlerImpl;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What QMainReactPackage registers, as a page's script uses it on pages opened through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QMainReactPackageTest {

    /**
     * Each entry is {React context, "module.method", argument array}. Access is guarded by locking
     * on the list itself, because the listener appends to it while emitted() and event() read it.
     * Both helpers return the first match in insertion order, so tests clear the list to confine
     * the next lookup to later calls.
     */
    private final List<Object[]> jsCalls = new ArrayList<>();
    /**
     * Records every native-to-script call of every context. The context is kept, so a test can
     * tell which of several open pages received a call.
     */
    private final CatalystInstanceImpl.JSCallListener listener = new CatalystInstanceImpl.JSCallListener() {
        @Override
        public void onCall(ReactApplicationContext context, String module, String method, Object[] args) {
            synchronized (jsCalls) {
                jsCalls.add(new Object[]{context, module + "." + method, args});
            }
        }
    };
    /**
     * Holds every page that start() built, so that tearDown can destroy each one. A test that
     * destroys a page itself removes it from this list first, so the page is not destroyed twice.
     */
    private final List<ActivityController<QReactFrameBaseActivity>> pages = new ArrayList<>();
    private Application app;
    /**
     * Plain activity that pages are started from. Its shadow hands back the intents that
     * QReactNative.startReactActivity issues.
     */
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Host must be initialised before any page opens. The device-info test expects the release
        // type chosen here.
        Host.init(app, EnvType.RELEASE);
        // Attached before any page opens, so no call made while a React context is starting up is
        // missed.
        CatalystInstanceImpl.addJSCallListener(listener);
        // setup() takes the host through create, start and resume, so it can start other
        // activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The listener is registered on the class, not on an instance. Without this removal, an
        // ended test's listener would keep collecting calls made during later tests.
        CatalystInstanceImpl.removeJSCallListener(listener);
        for (ActivityController<QReactFrameBaseActivity> page : pages) {
            // Goes through the lifecycle in order, so each page's teardown runs as it would on a
            // device.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void broadcastsReachOtherPagesAndNative() throws Exception {
        // Two pages opened from the same host each get their own React context. The context stored
        // with an event therefore shows which page received it.
        ReactApplicationContext a = context(open("bca", host));
        ReactApplicationContext b = context(open("bcb", host));
        BroadCastModule fromA = a.getNativeModule(BroadCastModule.class);

        // Addressed to "bcb", so only page b should get it. In the recorded call, element 0 is the
        // receiving context, and element 2 holds the emit arguments: the event name, then the
        // payload map.
        fromA.sendBroadcast("hello", map("k", "v"), "bcb");
        Object[] event = emitted("hello");
        assertEquals(b, event[0]);
        assertEquals("v", ((ReadableMap) ((Object[]) event[2])[1]).getString("k"));
        // Cleared so that the next lookup sees only calls made after this point.
        jsCalls.clear();
        // Native code broadcasts to the page with hybrid id "bca". The assertion requires the call
        // to report true, and the event then has to land in a's context.
        assertTrue(QReactNative.sendJsBroadCastReceiver("bca", "fromNative", map("n", "1")));
        assertEquals(a, emitted("fromNative")[0]);

        // One-element array so the anonymous receiver can hand the intent back to the test.
        final Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter("native.event"));
        fromA.sendNativeBroadcast("native.event", map("k", "n"));
        // Local broadcasts are delivered through the main looper, so it is run before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("n", received[0].getStringExtra("k"));

        // Page b subscribes to the notification name. Page a's sendNotification below must then
        // reach b, with no target named.
        b.getNativeModule(BroadCastModule.class).addNotification("order-pay-done");
        jsCalls.clear();
        fromA.sendNotification("order-pay-done", map("id", "42"));
        event = emitted("order-pay-done");
        assertEquals(b, event[0]);
        assertEquals("42", ((ReadableMap) ((Object[]) event[2])[1]).getString("id"));
    }

    @Test
    public void imageIsScaledAndUploadedAndAForeignHostRefused() throws Exception {
        StubServers.start();
        grantWhatTheManifestDeclares();
        File image = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The upload starts only after the page's context exists, because the module is fetched
        // from it.
        QImageUploaderModule uploader = context(open("upl", host)).getNativeModule(QImageUploaderModule.class);
        // The address is given percent-encoded here and plain in a later test, and both uploads
        // reach the server.
        WritableMap opts = map("serverAddress", "http%3A%2F%2Fupload.imagehost.example%2Fup");
        opts.putString("fileKey", "img");
        // The 400x300 source exceeds both limits, so the module has to scale it before sending.
        // Only the bound on each side is checked.
        opts.putInt("maxWidth", 100);
        opts.putInt("maxHeight", 100);
        opts.putMap("serverParams", map("album", "trip"));
        Answer ok = new Answer();
        Answer fail = new Answer();
        uploader.uploadImage(Uri.fromFile(image).toString(), opts, ok, fail);
        // The upload completes asynchronously. Either callback ends the wait, and then the failure
        // callback must still be empty.
        waitFor(() -> ok.args != null || fail.args != null);
        assertNull(fail.args);
        ImageUploadServer.Upload upload = ImageUploadServer.uploads().get(0);
        // The first argument of the success answer must contain the URL the server recorded for
        // the upload. The album field in serverParams must arrive as a form field.
        assertTrue(((String) ok.args.getString(0)).contains(upload.url));
        assertEquals("trip", upload.fields.get("album"));
        Bitmap sent = BitmapFactory.decodeByteArray(upload.data, 0, upload.data.length);
        assertTrue(sent.getWidth() <= 100 && sent.getHeight() <= 100);

        Answer refused = new Answer();
        // The refusal is answered within the call, because refused.args is read with no wait. The
        // success Answer already holds the earlier result, so only refused is checked.
        uploader.uploadImage(Uri.fromFile(image).toString(), map("serverAddress", "http://evil.example/up"), ok, refused);
        assertEquals(10011, refused.args.getMap(0).getInt("code"));
    }

    @Test
    public void pagesOpenGoBackAndClose() throws Exception {
        ActivityController<QReactFrameBaseActivity> first = open("vca", host);
        ReactApplicationContext a = context(first);
        // The onShow payload carries this page's index. backToReactVC needs that index later to
        // return to the page.
        int index = ((ReadableMap) ((Object[]) emitted("onShow")[2])[1]).getInt("index");

        // The next page's package must be installed before openNewVC, just as open() does for the
        // first page.
        installPackage("vcb");
        a.getNativeModule(VCManager.class).openNewVC("vcb", "naive", map("x", "1"), null, null);
        // The new page is started for a result from the first page's activity. The hybrid id and
        // initial props travel as extras, and the props are carried as a Bundle.
        Intent next = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        assertEquals("vcb", next.getStringExtra("hybridid"));
        assertEquals("1", next.getBundleExtra("initProps").getString("x"));
        // start() builds whatever activity class the intent names, so the second page runs as it
        // would after a real launch.
        ActivityController<QReactFrameBaseActivity> second = start(next);
        ReactApplicationContext b = context(second);

        // Going back by hybrid id and index must produce an intent to the first page's activity
        // class with FLAG_ACTIVITY_CLEAR_TOP, so the pages above it are removed.
        b.getNativeModule(VCManager.class).backToReactVC("vca", index, null, null);
        Intent back = shadowOf(second.get()).getNextStartedActivity();
        assertEquals(first.get().getClass().getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        b.getNativeModule(VCManager.class).closeCurrentVC(null);
        // The close is posted to the main looper, so the looper is run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void deviceAndDisplayInfo() throws Exception {
        ReactApplicationContext page = context(open("info", host));
        DeviceInfoModule device = page.getNativeModule(DeviceInfoModule.class);
        // The expected values come from the release configuration that setUp passed to Host.init.
        assertEquals("10010", device.getConstants().get("pid"));
        Answer info = new Answer();
        device.getInfo(info);
        ReadableMap got = info.args.getMap(0);
        assertEquals("C9999", got.getString("cid"));
        assertEquals("release", got.getString("releaseType"));
        // qpInfo reports the version written into the manifest by installPackage, which is 1.
        assertEquals(1, got.getMap("qpInfo").getInt("version"));

        DisplayInfoModule display = page.getNativeModule(DisplayInfoModule.class);
        assertNotNull(display.getConstants().get("statusBarHeight"));
        Answer shown = new Answer();
        display.getDisplayInfo(shown);
        // Display info is answered as a single string, and only the presence of the key name is
        // checked.
        assertTrue(shown.args.getString(0).contains("touchSlop"));
    }

    @Test
    public void cookiesSetReadRemovedAndSynced() throws Exception {
        // As on a device, a parent domain such as ".trip.example" is given none of its hosts' own
        // cookies; Robolectric's store gives them all.
        ReactSdk.init(app, Host.configure(app, EnvType.RELEASE).cookieManagerHandler(new YRNCookieManagerHandlerImpl(app) {
            @Override
            public String getCookie(String url) {
                return url.startsWith(".") ? null : super.getCookie(url);
            }
        }).build());
        // ReactSdk.init runs before the page opens, so the cookie module is built with the handler
        // overridden above.
        CookieModule cookies = context(open("cook", host)).getNativeModule(CookieModule.class);
        // Two cookies are set on one domain, and one name is a prefix of the other. Reading "id"
        // must return "7" rather than the "9" stored under "idx", which shows the lookup matches
        // whole names.
        WritableMap idx = map("key", "idx");
        idx.putString("value", "9");
        idx.putString("domain", "imagehost.example");
        cookies.setCookie(idx, new Answer());
        WritableMap id = map("key", "id");
        id.putString("value", "7");
        id.putString("domain", "imagehost.example");
        cookies.setCookie(id, new Answer());

        Answer read = new Answer();
        // The second Answer is the failure callback. Only the success answer is read here.
        cookies.getCookieForKey("id", "http://imagehost.example/", read, new Answer());
        assertEquals("7", read.args.getMap(0).getString("value"));

        // Robolectric's cookie store reads no Expires in Date.toGMTString's form, so only the answer shows here.
        Answer removed = new Answer();
        cookies.removeCookie(id, removed);
        // A removal answers with an empty map.
        assertEquals(0, removed.args.getMap(0).toHashMap().size());

        // A cookie the page's own host set is found under that host and removed.
        CookieManager.getInstance().setCookie("http://m.trip.example/", "qsid=abc");
        cookies.removeCookieForKey("qsid", "http://m.trip.example/", new Answer());
        Answer gone = new Answer();
        cookies.getCookieForKey("qsid", "http://m.trip.example/", gone, new Answer());
        // After removal, a lookup by that name answers with an empty map instead of failing.
        assertEquals(0, gone.args.getMap(0).toHashMap().size());

        Answer synced = new Answer();
        cookies.syncCookie(synced);
        // With a handler present, syncing answers the success callback. Its content is not
        // checked.
        assertNotNull(synced.args);
    }

    @Test
    public void urlOpenedFromJs() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("schm", host);
        Answer answer = new Answer();
        // A custom-scheme URL plus a map of extras becomes an ACTION_VIEW intent. The URL is the
        // intent's data, so its query is kept, and each map entry becomes a string extra.
        context(page).getNativeModule(SchemeModule.class).sendScheme("qavpm://hotel/detail?id=3", map("from", "rn"), answer);
        Intent sent = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("3", sent.getData().getQueryParameter("id"));
        assertEquals("rn", sent.getStringExtra("from"));
        // Feeding a result back to the page's activity must invoke the scheme call's callback.
        shadowOf(page.get()).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("picked", "yes"));
        assertNotNull(answer.args);
    }

    @Test
    public void shareToEachTargetAndWeChatReply() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("shr", host);
        QShareForNeedModule share = context(page).getNativeModule(QShareForNeedModule.class);
        // Activities are registered for the two target packages, so the explicit share intents
        // resolve in the shadow package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName(
                "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName(
                "com.sina.weibo", "com.sina.weibo.EditActivity"));
        WritableMap data = map("title", "Trip");
        data.putString("desc", "Nice");
        data.putString("link", "https://example.org/t");

        Answer qq = new Answer();
        share.qqMessage(data, qq, new Answer());
        // The module starts a chooser. The share intent is carried in EXTRA_INTENT, and its
        // component names the target's package.
        Intent chooser = shadowOf(page.get()).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        // The callback is answered as soon as the chooser starts, not when the share completes.
        assertNotNull(qq.args);
        share.weibo(data, new Answer(), new Answer());
        sent = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // This target is addressed by package alone, so getPackage() is checked instead of the
        // component.
        assertEquals("com.sina.weibo", sent.getPackage());
        share.sms(map("content", "hi"), new Answer(), new Answer());
        // SMS sends its text as the "sms_body" extra on the started intent itself, with no chooser
        // around it.
        assertEquals("hi", shadowOf(page.get()).getNextStartedActivity().getStringExtra("sms_body"));
        share.email(data, new Answer(), new Answer());
        sent = shadowOf(page.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email subject is taken from the share data's title.
        assertEquals("Trip", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // Without the WeChat app the share fails at once; WeChat's later reply reaches the same script.
        Answer wxFail = new Answer();
        share.weChatTimeline(data, new Answer(), wxFail);
        // The failure Answer is invoked once here. The later reply below invokes it again,
        // replacing args.
        assertEquals("-101", wxFail.args.getMap(0).getString("code"));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The reply that WeChat's SDK sends back reports the user cancelling.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // WeChat sends its reply, through its SDK, to the app's package + ".wxapi.WXEntryActivity".
        MMessageActV2.Args reply = new MMessageActV2.Args();
        // Targets this app's package, so the SDK delivers the reply to this app's entry activity.
        reply.targetPkgName = app.getPackageName();
        reply.content = "weixin://sendresp?appid=wx0000000000000000";
        reply.bundle = new Bundle();
        reply.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(reply.bundle);
        // The SDK starts an activity from the application context, so the intent is taken from the
        // application's shadow.
        MMessageActV2.send(app, reply);
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The entry activity is started from outside the app, so it has to be declared exported to
        // resolve.
        assertTrue(app.getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
        // The entry activity handles the reply while it is created and then finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        // The reply reached the same script callback that failed earlier, now carrying the reply's
        // code.
        assertEquals("-301", wxFail.args.getMap(0).getString("code"));
    }

    @Test
    public void albumsAndPhotosFromTheMediaStoreAndTheCameraResult() throws Exception {
        // Registered under the "media" authority, so the platform's MediaStore image URI is routed
        // to the in-memory table.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        grantWhatTheManifestDeclares();
        for (int i = 0; i < 3; i++) {
            ContentValues row = new ContentValues();
            // Three rows are inserted: two in bucket b1 named Trips and one in b2 named Cats. Each
            // insert also gets a file path in _data.
            row.put("bucket_id", i < 2 ? "b1" : "b2");
            row.put("bucket_display_name", i < 2 ? "Trips" : "Cats");
            row.put("width", 40);
            row.put("height", 30);
            app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        ActivityController<QReactFrameBaseActivity> page = open("cam", host);
        CameraRollModule photos = context(page).getNativeModule(CameraRollModule.class);
        Answer groups = new Answer();
        photos.getPhotoGroups(groups, new Answer());
        waitFor(() -> groups.args != null);
        ReadableMap trips = groups.args.getArray(0).getMap(0);
        assertEquals("Trips", trips.getString("name"));
        // Trips must come first, with a count of 2 from its two rows.
        assertEquals(2, trips.getInt("count"));

        Answer firstPage = new Answer();
        WritableMap paging = Arguments.createMap();
        paging.putInt("first", 1);
        // first=1 on a bucket holding two photos returns one edge, so has_next_page must be true.
        photos.getPhotosFromGroup("b1", paging, firstPage, new Answer());
        waitFor(() -> firstPage.args != null);
        ReadableMap photo = firstPage.args.getMap(0).getArray("edges").getMap(0).getMap("node").getMap("image");
        assertEquals(40, photo.getInt("width"));
        assertTrue(firstPage.args.getMap(0).getMap("page_info").getBoolean("has_next_page"));

        Answer taken = new Answer();
        photos.takePhotoAndSave(taken, new Answer());
        // The camera intent's EXTRA_OUTPUT points at a row the module inserted into the provider.
        // That row's _data column gives the file the camera would write.
        Intent camera = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        String path;
        try (Cursor row = app.getContentResolver().query(output, new String[]{"_data"}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        // Writes a 64x48 JPEG to that path, the file a camera app would have left there.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the module has to rely on its own output URI. It
        // must then report the width of the written image and a file: URI.
        shadowOf(page.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> taken.args != null);
        assertEquals(64, taken.args.getMap(0).getInt("width"));
        assertTrue(taken.args.getMap(0).getString("uri").startsWith("file:"));
    }

    @Test
    public void pickingOnBothPickersEmitsItsEvent() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("pick", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        // The root view's tag is the parent for every view created through the UI manager.
        int root = page.get().getRootView().getRootViewTag();
        WritableArray items = Arguments.createArray();
        for (String label : new String[]{"a", "b", "c"}) {
            items.pushMap(map("label", label));
        }
        WritableMap props = map("textAlign", "right");
        props.putArray("items", items);
        ui.createView(1101, "QPickerAndroid", root, props);
        // The picker view wraps its WheelView as the first child. textAlign "right" must appear as
        // right horizontal gravity.
        WheelView wheel = (WheelView) ((ViewGroup) ui.resolveView(1101)).getChildAt(0);
        assertEquals(Gravity.RIGHT, wheel.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Turning two items from "a" lands on "c". For receiveEvent, args are the target tag, the
        // event name and the payload, so select[0] is the picker's tag.
        turn(wheel, 2);
        Object[] select = event("topSelect");
        assertEquals(1101, select[0]);
        assertEquals(2, ((ReadableMap) select[2]).getInt("position"));

        props = map("date", "2020-05-10 08:30");
        props.putString("minimumDate", "2010-01-01 00:00");
        props.putString("maximumDate", "2030-12-31 23:59");
        ui.createView(1102, "QTimePickerAndroid", root, props);
        // Turning the year wheel one item from 2020 must report 2021 in topChange.
        turn((WheelView) ui.resolveView(1102).findViewById(R.id.time_year), 1);
        Object[] change = event("topChange");
        assertEquals(1102, change[0]);
        assertEquals(2021, ((ReadableMap) change[2]).getInt("year"));
    }

    @Test
    public void theDatePickerKeepsTheDayWithinItsMonth() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("date", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        // Starts on January 31st, 2024. Month values are zero-based, as the later check of 1 for
        // February shows.
        WritableMap props = map("date", "2024-01-31 10:00");
        props.putString("minimumDate", "2010-01-01 00:00");
        props.putString("maximumDate", "2025-06-30 23:59");
        ui.createView(1103, "QTimePickerAndroid", page.get().getRootView().getRootViewTag(), props);
        View picker = ui.resolveView(1103);
        WheelView day = (WheelView) picker.findViewById(R.id.time_day);

        // January 31st, a month on: February 29th.
        turn((WheelView) picker.findViewById(R.id.time_month), 1);
        ReadableMap date = (ReadableMap) event("topChange")[2];
        assertEquals(1, date.getInt("month"));
        assertEquals(29, date.getInt("day"));
        // shown() gives the selected day and the wheel's last day. [29, 29] means the day wheel
        // was rebuilt to the 29 days of February 2024.
        assertEquals(Arrays.asList(29, 29), shown(day));

        // Two years on is past the maximum: June 30th, 2025.
        jsCalls.clear();
        // 2024 plus two years is 2026, past the 2025-06-30 maximum. Year, month (5, zero-based, is
        // June) and day must all clamp to that date, and the day wheel must end at 30.
        turn((WheelView) picker.findViewById(R.id.time_year), 2);
        date = (ReadableMap) event("topChange")[2];
        assertEquals(2025, date.getInt("year"));
        assertEquals(5, date.getInt("month"));
        assertEquals(30, date.getInt("day"));
        assertEquals(Arrays.asList(30, 30), shown(day));
    }

    @Test
    public void pullingToRefreshAndToLoadEmitsItsEvents() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("pull", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        int root = page.get().getRootView().getRootViewTag();
        // Builds a refreshable view with a refresh header and a recycler list of six 100 px rows.
        // The load control sits inside the last row, 1215. Children are set from the bottom up, so
        // each parent receives finished children.
        ui.createView(1200, "AndroidRefreshableView", root, null);
        ui.createView(1201, "AndroidListRefreshControl", root, map("pullStartContent", "拉一拉"));
        // The refresh control's second child is the label showing pullStartContent.
        assertEquals("拉一拉", ((TextView) ((ViewGroup) ui.resolveView(1201)).getChildAt(1)).getText().toString());
        ui.createView(1202, "AndroidRecyclerViewBackedScrollView", root, null);
        WritableArray rows = Arguments.createArray();
        for (int i = 0; i < 6; i++) {
            ui.createView(1210 + i, "RCTView", root, null);
            ui.resolveView(1210 + i).setMinimumHeight(100);
            rows.pushInt(1210 + i);
        }
        ui.createView(1220, "AndroidListLoadControl", root, null);
        ui.setChildren(1215, tags(1220));
        ui.setChildren(1202, rows);
        ui.setChildren(1200, tags(1201, 1202));
        ui.setChildren(root, tags(1200));
        RefreshableRecyclerView list = (RefreshableRecyclerView) ui.resolveView(1200);
        // Nothing lays the views out in this environment, so measure and layout are done by hand.
        // A 300 px list shows three of the 600 px of rows.
        layout(list, 300, 300);
        layout(ui.resolveView(1201), 300, 60);
        layout(list.getRecyclerView(), 300, 300);

        // Dragging down by 240 px at the top of the list pulls the header and fires topRefresh on
        // the refresh control's tag.
        drag(list, 20, 260);
        assertEquals(1201, event("topRefresh")[0]);
        ui.updateView(1201, "AndroidListRefreshControl", bool("refreshComplete", true));
        // Marks the refresh complete and runs the posted work, so the header can go back.
        shadowOf(Looper.getMainLooper()).idle();

        list.getRecyclerView().scrollToPosition(5);
        layout(list.getRecyclerView(), 300, 300);
        // At the last row, dragging up by 240 px fires topLoad on the load control inside that
        // row.
        drag(list, 260, 20);
        assertEquals(1220, event("topLoad")[0]);

        // With nothing more to load, a pull up loads nothing and leaves the list free to refresh.
        ui.updateView(1220, "AndroidListLoadControl", bool("loadComplete", true));
        ui.updateView(1220, "AndroidListLoadControl", bool("noMore", true));
        // Once loading is complete and noMore is set, the test waits for the list to scroll back
        // to 0 before the next drag.
        settle(list);
        jsCalls.clear();
        drag(list, 260, 20);
        settle(list);
        assertFalse(list.isRefreshing());
        list.getRecyclerView().scrollToPosition(0);
        layout(list.getRecyclerView(), 300, 300);
        drag(list, 20, 260);
        assertEquals(1201, event("topRefresh")[0]);
        // Since the clear, the refresh must be the only recorded call, so the pull-up made with
        // noMore set sent nothing.
        assertTrue(jsCalls.size() == 1);
    }

    @Test
    public void scrollPositionAndStickyHeadersApplied() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("scrl", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        int root = page.get().getRootView().getRootViewTag();
        WritableArray heads = Arguments.createArray();
        // Marks the content's child at index 1 as a sticky header.
        heads.pushInt(1);
        WritableMap props = Arguments.createMap();
        props.putArray("stickyHeaderIndices", heads);
        ui.createView(1300, "RCTScrollableView", root, props);
        ui.createView(1301, "RCTView", root, null);
        for (int i = 0; i < 3; i++) {
            ui.createView(1302 + i, "RCTView", root, null);
        }
        ui.setChildren(1301, tags(1302, 1303, 1304));
        ui.setChildren(1300, tags(1301));
        QReactScrollableView view = (QReactScrollableView) ui.resolveView(1300);
        for (int i = 0; i < 3; i++) {
            // The three children are stacked 100 px apart: 0–100, 100–200 and 200–300.
            ui.resolveView(1302 + i).layout(0, 100 * i, 100, 100 * (i + 1));
        }
        layout(view, 100, 100);

        WritableMap position = Arguments.createMap();
        position.putDouble("x", 0);
        // The position is given in dp: 150 px divided by the pixels per dp. The view converts it
        // back, so its scrollY must be exactly 150.
        position.putDouble("y", 150 / PixelUtil.toPixelFromDIP(1f));
        props = Arguments.createMap();
        props.putMap("scrollPosition", position);
        ui.updateView(1300, "RCTScrollableView", props);
        assertEquals(150, view.getScrollY());
        // At 150 px the child spanning 100–200 is the first visible one, position 1. Its head
        // position must be 1, the sticky index set above.
        assertEquals(1, view.getHeadPosition(view.getFirstVisiblePosition()));
    }

    @Test
    public void everyRegisteredNameIsPresentOnce() throws Exception {
        ActivityController<QReactFrameBaseActivity> opened = open("names", host);
        ReactApplicationContext page = context(opened);
        QMainReactPackage sdk = new QMainReactPackage();
        List<String> names = new ArrayList<>();
        // The names each module reports are read from the instances registered in the page's
        // context, keyed by each spec's type.
        for (com.facebook.react.bridge.ModuleSpec spec : sdk.getNativeModules(page)) {
            names.add(page.getNativeModule(spec.getType()).getName());
        }
        for (com.facebook.react.bridge.ModuleSpec spec : sdk.getNativeModules(page)) {
            // The name from each spec's provider must occur exactly once among those names, so no
            // two registered modules share a name. The failure message is the module's class name.
            assertEquals(spec.getType().getName(), 1, Collections.frequency(names, spec.getProvider().get().getName()));
        }
        List<String> views = new ArrayList<>();
        for (ViewManager manager : sdk.createViewManagers(page)) {
            views.add(manager.getName());
        }
        UIManagerModule ui = page.getNativeModule(UIManagerModule.class);
        int tag = 1400;
        for (String view : views) {
            // Every view manager name must be unique. Creating each view with null props under a
            // fresh tag, starting at 1401, must produce a view.
            assertEquals(view, 1, Collections.frequency(views, view));
            ui.createView(++tag, view, opened.get().getRootView().getRootViewTag(), null);
            assertNotNull(ui.resolveView(tag));
        }
    }

    // A permission request that the system ends with no results fails the call
    @Test
    public void anInterruptedPermissionRequestFailsThePhotoCall() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("perm", host);
        CameraRollModule photos = context(page).getNativeModule(CameraRollModule.class);
        Answer groups = new Answer();
        // No permission is granted in this test, so the call has to ask for one. The second Answer
        // is the failure callback.
        photos.getPhotoGroups(new Answer(), groups);
        // Empty permission and result arrays are what the system delivers when a request is
        // interrupted. Each request code must then fail its own pending call.
        page.get().onRequestPermissionsResult(CameraRollModule.CODE_PERMISSION_GET_PHOTO_GROUPS, new String[0], new int[0]);
        assertEquals(20204, groups.args.getMap(0).getInt("code"));
        Answer taken = new Answer();
        photos.takePhotoAndSave(new Answer(), taken);
        page.get().onRequestPermissionsResult(CameraRollModule.CODE_PERMISSION_TAKE_PHOTO_SAVE, new String[0], new int[0]);
        assertEquals(20204, taken.args.getMap(0).getInt("code"));
    }

    @Test
    public void aPageOfPhotosLeavesNoMediaStoreCursorOpen() throws Exception {
        // Replaces the provider under the same authority, so every cursor handed to the module is
        // kept.
        Robolectric.setupContentProvider(CountedMediaStore.class, "media");
        grantWhatTheManifestDeclares();
        ContentValues row = new ContentValues();
        row.put("bucket_id", "b1");
        row.put("width", 40);
        row.put("height", 30);
        app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The list is static and shared across tests, so it is cleared here so that only this
        // call's cursors are checked.
        CountedMediaStore.cursors.clear();
        WritableMap paging = Arguments.createMap();
        paging.putInt("first", 1);
        Answer photos = new Answer();
        context(open("curs", host)).getNativeModule(CameraRollModule.class).getPhotosFromGroup("b1", paging, photos, new Answer());
        waitFor(() -> photos.args != null);
        // At least one query must have run, and each cursor it opened must be closed by the time
        // the answer arrives.
        assertFalse(CountedMediaStore.cursors.isEmpty());
        for (Cursor cursor : CountedMediaStore.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void anImageIsUploadedWhileNoPageIsInFront() throws Exception {
        StubServers.start();
        grantWhatTheManifestDeclares();
        File image = new File(app.getFilesDir(), "later.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ActivityController<QReactFrameBaseActivity> page = open("upb", host);
        QImageUploaderModule uploader = context(page).getNativeModule(QImageUploaderModule.class);
        // The page is destroyed before the upload while its module is kept. It is removed from
        // pages first, so tearDown does not destroy it again.
        pages.remove(page);
        page.pause().stop().destroy();
        Answer ok = new Answer();
        Answer fail = new Answer();
        // The address is given plain here, unlike the percent-encoded one in the earlier upload
        // test.
        uploader.uploadImage(Uri.fromFile(image).toString(), map("serverAddress", "http://upload.imagehost.example/up"), ok, fail);
        waitFor(() -> ok.args != null || fail.args != null);
        assertNull(fail.args);
        StubServers.reset(); // the upload server keeps no upload for the other tests
    }

    @Test
    public void theTimePickerFallsBackToItsMinimumDateWhenItsDateIsTakenAway() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("datn", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        WritableMap props = map("date", "2020-05-10 08:30");
        props.putString("minimumDate", "2010-01-01 00:00");
        ui.createView(1600, "QTimePickerAndroid", page.get().getRootView().getRootViewTag(), props);
        WritableMap none = Arguments.createMap();
        // Sends an explicit null for date, which is not the same as leaving the prop out.
        none.putNull("date");
        ui.updateView(1600, "QTimePickerAndroid", none);
        // The year wheel must select the minimum date's year, 2010. With no maximumDate given, the
        // wheel ends at 2100.
        assertEquals(Arrays.asList(2010, 2100), shown((WheelView) ui.resolveView(1600).findViewById(R.id.time_year)));
    }

    @Test
    public void theWheelPickersNodeIsMeasuredToTheHeightOfItsWheel() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("pkms", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        ui.createView(1700, "QPickerAndroid", page.get().getRootView().getRootViewTag(), null);
        WheelView wheel = (WheelView) ((ViewGroup) ui.resolveView(1700)).getChildAt(0);
        wheel.setTextLineHeight(40); // Robolectric's fonts have no height
        ReactPickerShadowNode node = new ReactPickerShadowNode();
        node.setReactTag(1700);
        node.setThemedContext(new ThemedReactContext(context(page), page.get()));
        // The width is exact at 300 and the height undefined, so the node must ask its wheel for a
        // height. Yoga packs the width's float bits into the high 32 bits of the result and the
        // height's into the low 32, so the int cast takes out the height.
        long size = node.measure(null, 300, YogaMeasureMode.EXACTLY, 0, YogaMeasureMode.UNDEFINED);
        assertTrue(wheel.getMeasuredHeight() > 0);
        assertEquals(wheel.getMeasuredHeight(), Float.intBitsToFloat((int) size), 0f);
    }

    @Test
    public void duringARefreshTheContentScrollsFromWhereTheFingerWentDown() throws Exception {
        ActivityController<QReactFrameBaseActivity> page = open("pulr", host);
        UIManagerModule ui = context(page).getNativeModule(UIManagerModule.class);
        int root = page.get().getRootView().getRootViewTag();
        // With scrollableDuringRefreshing set, the list can still be scrolled while the header is
        // showing.
        ui.createView(1800, "AndroidRefreshableView", root, bool("scrollableDuringRefreshing", true));
        ui.createView(1801, "AndroidListRefreshControl", root, null);
        ui.createView(1802, "AndroidRecyclerViewBackedScrollView", root, null);
        WritableArray rows = Arguments.createArray();
        for (int i = 0; i < 6; i++) {
            ui.createView(1810 + i, "RCTView", root, null);
            ui.resolveView(1810 + i).setMinimumHeight(100);
            rows.pushInt(1810 + i);
        }
        ui.setChildren(1802, rows);
        ui.setChildren(1800, tags(1801, 1802));
        RefreshableRecyclerView list = (RefreshableRecyclerView) ui.resolveView(1800);
        layout(list, 300, 300);
        layout(ui.resolveView(1801), 300, 60);
        layout(list.getRecyclerView(), 300, 300);
        drag(list, 20, 260);
        event("topRefresh");
        // The pull leaves the header in view, which shows as a negative scroll offset on the
        // container.
        assertTrue(list.getScrollY() < 0);

        // Away from the top, the finger goes down on the list and moves down to where the pull ended.
        list.getRecyclerView().scrollToPosition(4);
        layout(list.getRecyclerView(), 300, 300);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 140, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 260, 0));
        // The finger moved 120 px down, starting on the list away from its top. That move must
        // scroll the list, and the container's offset must be back to 0 instead of pulling the
        // header further.
        assertEquals(0, list.getScrollY());
    }

    /** The media store, keeping each cursor it hands out. */
    public static class CountedMediaStore extends MediaStore {
        /**
         * Static, so every provider instance and every test shares this one list. A test clears it
         * before use.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor cursor = super.query(uri, projection, selection, args, sort);
            // Each cursor is kept after it is returned, so a test can later check whether the
            // caller closed it.
            cursors.add(cursor);
            return cursor;
        }
    }

    // --- the page's script side: answers it gets, values it passes

    // On a host that hands in no cookie handler: syncing answers that cookies are not handled.
    @Test
    public void cookieSyncWithoutAHandlerAnswersItsFailure() throws Exception {
        // A null cookie handler goes to ReactSdk.init before the page opens, so the module has
        // none.
        ReactSdk.init(app, Host.configure(app, EnvType.RELEASE).cookieManagerHandler(null).build());
        Answer synced = new Answer();
        context(open("nocook", host)).getNativeModule(CookieModule.class).syncCookie(synced);
        // The exact string the module answers when it has no handler.
        assertEquals("todo 尚未实现通用CookieModule", synced.args.getString(0));
    }

    private static class Answer implements Callback {
        /**
         * Volatile, because a module may invoke the callback on another thread while waitFor polls
         * on the test thread. Each invoke replaces args, so a second call overwrites the first.
         */
        volatile ReadableArray args;

        @Override
        public void invoke(Object... args) {
            this.args = Arguments.fromJavaArgs(args);
        }
    }

    /**
     * The user allows what the page asks for; a permission the manifest lacks is never granted.
     */
    private void grantWhatTheManifestDeclares() throws Exception {
        // Grants exactly the permissions the app's manifest requests, read through the package
        // manager.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private static WritableMap map(String key, String value) {
        WritableMap map = Arguments.createMap();
        map.putString(key, value);
        return map;
    }

    /**
     * Polls until a device-event emit whose first argument is the event name has been recorded. It
     * returns the whole record (context, call name, arguments) and fails after waitFor's 10 second
     * limit.
     */
    private Object[] emitted(String eventName) throws Exception {
        final Object[][] found = new Object[1][];
        waitFor(() -> {
            synchronized (jsCalls) {
                for (Object[] c : jsCalls) {
                    Object[] args = (Object[]) c[2];
                    if ("RCTDeviceEventEmitter.emit".equals(c[1]) && eventName.equals(args[0])) {
                        found[0] = c;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Polls for a receiveEvent call whose second argument is the event name. It returns that
     * call's arguments, in which element 0 is the target view's tag and element 2 is the payload.
     */
    private Object[] event(String eventName) throws Exception {
        final Object[][] found = new Object[1][];
        waitFor(() -> {
            synchronized (jsCalls) {
                for (Object[] c : jsCalls) {
                    Object[] args = (Object[]) c[2];
                    if ("RCTEventEmitter.receiveEvent".equals(c[1]) && eventName.equals(args[1])) {
                        found[0] = args;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Builds the tag array that setChildren expects, in the order the tags are given.
     */
    private static WritableArray tags(int... tags) {
        WritableArray array = Arguments.createArray();
        for (int tag : tags) {
            array.pushInt(tag);
        }
        return array;
    }

    private static WritableMap bool(String key, boolean value) {
        WritableMap map = Arguments.createMap();
        map.putBoolean(key, value);
        return map;
    }

    /**
     * Measures the view exactly to the given size and places it at the origin, standing in for the
     * layout pass the framework would run.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Lets the list scroll back to its place: the scroll is timed by the wall clock. */
    private static void settle(View list) throws Exception {
        // Each round advances the main looper by one 16 ms frame. The loop ends once the scroll
        // offset is 0, or fails after waitFor's 10 seconds.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return list.getScrollY() == 0;
        });
    }

    /** The value a wheel shows, and its last value. */
    private static List<Object> shown(WheelView wheel) throws Exception {
        // Reads the wheel's private adapter and current index by reflection. The result is [item
        // at the current index, item at the last index].
        Field adapter = WheelView.class.getDeclaredField("mAdapter");
        Field current = WheelView.class.getDeclaredField("mCurrentItem");
        adapter.setAccessible(true);
        current.setAccessible(true);
        WheelAdapter<?> items = (WheelAdapter<?>) adapter.get(wheel);
        return Arrays.<Object>asList(items.getItem(current.getInt(wheel)), items.getItem(items.getItemsCount() - 1));
    }

    /** A finger drags the wheel up by the given number of items and lets go. */
    private static void turn(WheelView wheel, int items) {
        wheel.setTextLineHeight(40); // Robolectric's fonts have no height
        // The height is unspecified, so the wheel picks its own height from the 40 px line height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        // The drag starts 1 px inside the bottom edge and moves up by one fifth of the measured
        // height per item. For a 200 px wheel, turning two items is an 80 px drag.
        drag(wheel, wheel.getMeasuredHeight() - 1, wheel.getMeasuredHeight() - 1 - items * wheel.getMeasuredHeight() / 5f);
    }

    private static void drag(View view, float fromY, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        // One down event, ten moves 100 ms apart at even steps, then an up event at 1100 ms. For a
        // drag from 20 to 260, each step is 24 px.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, toY, 0));
        // Runs the work the gesture posted, such as flings, callbacks and events, before the test
        // checks its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store: one table of images, its files under the app's files. */
    public static class MediaStore extends ContentProvider {
        /**
         * In-memory database; create(null) keeps no file.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, bucket_id text, bucket_display_name text,"
                    + " _data text, mime_type text, width int, height int, datetaken int, orientation int,"
                    + " latitude real, longitude real)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            query.setTables("images");
            // A URI ending in a row id has four path segments, for example
            // external/images/media/5. That case selects that row alone and ignores the caller's
            // selection. The table URI has three segments and keeps it.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return query.query(db, projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // After inserting, the row's _data is set to IMG_<id>.jpg under the app's files
            // directory. The camera test writes its image to that path.
            long id = db.insert("images", null, values);
            ContentValues file = new ContentValues();
            file.put("_data", new File(getContext().getFilesDir(), "IMG_" + id + ".jpg").getPath());
            db.update("images", file, "_id=?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id at the end of the URI, ignoring the selection.
            return db.delete("images", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    private ActivityController<QReactFrameBaseActivity> open(String hybridId, Activity from) throws Exception {
        // The package is installed before the page starts, so the page can find its bundle.
        installPackage(hybridId);
        QReactNative.startReactActivity(from, hybridId, "naive", null);
        // startReactActivity starts the page for a result from the activity passed in. That intent
        // is taken from the shadow and built into a real activity.
        return start(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<QReactFrameBaseActivity> start(Intent intent) throws Exception {
        // Loads the class named in the intent's component, so whatever activity class the SDK
        // chose is the one built.
        Class<QReactFrameBaseActivity> cls = (Class<QReactFrameBaseActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<QReactFrameBaseActivity> page = Robolectric.buildActivity(cls, intent).setup();
        pages.add(page);
        // The React context is created asynchronously after setup, so the helper waits until both
        // the instance manager and its context exist.
        waitFor(() -> page.get().getRootView().getReactInstanceManager() != null
                && page.get().getRootView().getReactInstanceManager().getCurrentReactContext() != null);
        return page;
    }

    private static ReactApplicationContext context(ActivityController<QReactFrameBaseActivity> page) {
        // The page's current React context, from which its native modules are fetched.
        return (ReactApplicationContext) page.get().getRootView().getReactInstanceManager().getCurrentReactContext();
    }

    /** An offline package holding the page's bundle, installed as a download would be. */
    private void installPackage(String hybridId) throws Exception {
        File qp = new File(app.getCacheDir(), hybridId + ".qp");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(qp))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // The manifest gives the hybrid id with an "_android" suffix, version 1, and a file
            // map from the bundle's URL to the zip entry "index.bundle".
            zip.write(("{\"hybridId\":\"" + hybridId + "_android\",\"version\":1,\"files\":{"
                    + "\"https://rn.bundles.example/packages/" + hybridId + "_android/index.bundle\":\"index.bundle\"}}")
                    .getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.bundle"));
            // The bundle holds only a comment naming the page, which is enough for the page to
            // load.
            zip.write(("/* " + hybridId + " */").getBytes("UTF-8"));
        }
        // Installation must succeed, or every later step of the test would wait for a page that
        // never starts.
        assertTrue(HybridManager.getInstance().install(app, qp));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 second deadline on the wall clock. Each round runs pending main-looper tasks and
        // then sleeps 20 ms, so background threads get time to deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
