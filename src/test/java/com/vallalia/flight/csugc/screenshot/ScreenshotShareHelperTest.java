/*
 * Checks that, after ScreenshotShareHelper.share is called for a resumed activity, a new
 * screenshot in the media store becomes one emit call on RCTDeviceEventEmitter, and that nothing
 * more arrives once the activity pauses. A small ContentProvider at the media authority plays the
 * image store: addImage inserts rows through the resolver, the provider notifies observers, and
 * idling the main looper lets those notifications run before each assertion. A JS call listener on
 * CatalystInstanceImpl records each call as "module.method:firstArg", so the expected result is a
 * list of such strings.
 */
package com.vallalia.flight.csugc.screenshot;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lantalio.core.basectx.activity.QFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.reactnativejpush.JPushModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenshotShareHelperTest {

    /** The device's media store: the newest image first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * One entry per insert, in insertion order, each holding the DATA path and then the
         * DATE_ADDED seconds.
         */
        private final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, args and sort order are ignored, so every row comes back, newest first.
            // The projection must name exactly DATA then DATE_ADDED, because each row holds those
            // two values in that order and MatrixCursor.addRow rejects a row whose length differs
            // from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[]{values.getAsString(MediaStore.Images.ImageColumns.DATA),
                    values.getAsLong(MediaStore.Images.ImageColumns.DATE_ADDED)});
            Uri item = Uri.withAppendedPath(uri, String.valueOf(rows.size()));
            // Observers of this item's URI, and of ancestor URIs registered for descendants, hear
            // of the new image; this is the provider's only signal that one arrived.
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    public static class Page extends QFragmentActivity {
    }

    @Test
    public void newScreenshotBecomesAJsEventUntilThePagePauses() {
        // "media" is MediaStore.AUTHORITY, so resolver calls on MediaStore URIs such as
        // EXTERNAL_CONTENT_URI land in this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.initializeWithInstance(new CatalystInstanceImpl(context, Collections.<NativeModule>emptyList(),
                Collections.<Class<? extends com.facebook.react.bridge.JavaScriptModule>>singletonList(
                        DeviceEventManagerModule.RCTDeviceEventEmitter.class)));
        JPushModule.mRAC = context;
        final List<String> events = new ArrayList<String>();
        CatalystInstanceImpl.JSCallListener listener = new CatalystInstanceImpl.JSCallListener() {
            @Override
            public void onCall(ReactApplicationContext c, String module, String method, Object[] args) {
                // emit("flight-csugc-screenshot", data) is recorded as
                // "RCTDeviceEventEmitter.emit:flight-csugc-screenshot"; only the first argument is
                // kept, so the payload is not compared.
                events.add(module + "." + method + ":" + args[0]);
            }
        };
        CatalystInstanceImpl.addJSCallListener(listener);
        // setup() drives the activity through create, start and resume, so share runs for a
        // resumed page.
        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        Activity activity = page.get();

        ScreenshotShareHelper.getInstance().share(activity);
        addImage(activity, "/sdcard/DCIM/Camera/IMG_0001.jpg");
        addImage(activity, "/sdcard/Pictures/Screenshots/Screenshot_20261217-074500.png");
        // The camera image and the screenshot together give exactly one event.
        assertEquals(Collections.singletonList("RCTDeviceEventEmitter.emit:flight-csugc-screenshot"), events);

        page.pause();
        addImage(activity, "/sdcard/Pictures/Screenshots/Screenshot_20261217-074600.png");
        assertEquals(1, events.size());
        CatalystInstanceImpl.removeJSCallListener(listener);
    }

    private static void addImage(Activity activity, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // MediaStore keeps DATE_ADDED in seconds, so milliseconds are divided by 1000: 1234567 ms
        // becomes 1234.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Runs whatever the change notification posted to the main looper, so any event is
        // recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
