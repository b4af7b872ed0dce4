package com.vallalia.flight.csugc.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lantalio.core.basectx.application.ActivityLifecycleDispatcher;

import java.util.Locale;

/**
 * Watches the media store while an activity is in front, one watch per activity class: a new image
 * whose path names a screenshot is handed to the callback. The watch ends when the activity pauses
 * (DetectorLifeCallback) or on destroy.
 */
public class ScreenshotDetector {
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screencap", "截屏"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED};
    /** An image added longer ago than this is an old one touched again, not a new screenshot. */
    private static final long MAX_AGE_SECONDS = 10;

    private static ScreenshotDetector instance;

    private final DetectorLifeCallback lifeCallback = new DetectorLifeCallback();
    private String lastPath;

    public interface ScreenshotCallback {
        void onCompleted(String realPath);

        void onError(Throwable t);
    }

    private ScreenshotDetector() {
        ActivityLifecycleDispatcher.registerActivityLifecycleCallbacks(lifeCallback);
    }

    public static synchronized ScreenshotDetector getInstance() {
        if (instance == null) {
            instance = new ScreenshotDetector();
        }
        return instance;
    }

    public void start(Activity activity, final ScreenshotCallback callback) {
        destroy(activity);
        final ContentResolver resolver = activity.getContentResolver();
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                try {
                    String path = newestScreenshot(resolver);
                    if (path != null) {
                        callback.onCompleted(path);
                    }
                } catch (RuntimeException e) {
                    callback.onError(e);
                }
            }
        };
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        lifeCallback.addMapping(activity.getClass().getName(), observer);
    }

    /**
     * Ends the watch of this activity, as its pause does.
     */
    public void destroy(Activity activity) {
        lifeCallback.onActivityPaused(activity);
    }

    /**
     * The path of the newest image when it is a screenshot added just now and not yet reported.
     */
    private synchronized String newestScreenshot(ContentResolver resolver) {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            if (path == null || path.equals(lastPath)
                    || System.currentTimeMillis() / 1000 - added > MAX_AGE_SECONDS) {
                return null;
            }
            String lower = path.toLowerCase(Locale.US);
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    lastPath = path;
                    return path;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
