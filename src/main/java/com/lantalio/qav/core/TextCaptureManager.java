package com.lantalio.qav.core;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the last page shown, and the text capture of each page id until it is released.
 */
public class TextCaptureManager {

    private static final TextCaptureManager instance = new TextCaptureManager();

    private WeakReference<Activity> mLastActivity;

    private final Map<String, TextCapture> mCaptures = new HashMap<String, TextCapture>();

    public static TextCaptureManager getInstance() {
        return instance;
    }

    public Activity getLastActivity() {
        return mLastActivity == null ? null : mLastActivity.get();
    }

    public void catchActivity(Activity activity) {
        mLastActivity = new WeakReference<Activity>(activity);
    }

    public synchronized TextCapture obtain(String pageId, Creator creator) {
        TextCapture capture = mCaptures.get(pageId);
        if (capture == null) {
            capture = creator.create();
            mCaptures.put(pageId, capture);
        }
        return capture;
    }

    /**
     * Only forgets the capture: its queued capture and record still run on the work thread.
     */
    public synchronized void release(String pageId) {
        mCaptures.remove(pageId);
    }

    public interface Creator {
        TextCapture create();
    }
}
