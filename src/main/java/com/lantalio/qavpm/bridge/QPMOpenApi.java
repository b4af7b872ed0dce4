package com.lantalio.qavpm.bridge;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;

import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.view.AndroidExtension;

/**
 * QPM open api for user
 */
public class QPMOpenApi {

    private static QPMOpenApi instance = null;

    private AndroidExtension mExtension;

    private Rect mViewRect;
    private Rect mScreenRect;

    private QPMOpenApi(Application context) {
        mExtension = new AndroidExtension(context );
        mViewRect = new Rect();
        mScreenRect = new Rect();
    }

    /**
     * Lazily creates the single instance with ContextHolder's Application; the inner check inside
     * the lock stops a second creation.
     */
    public static QPMOpenApi getOpenApi(){
        if (instance == null){
            synchronized (QPMOpenApi.class) {
                if (instance == null) {
                    instance = new QPMOpenApi(ContextHolder.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * A visible view with non-zero measured size counts as on screen when some of it is left
     * unclipped by its parents and any corner of its visible rect lies in the device rect.
     */
    public boolean isOnScreen(View view) {
        boolean isOnScreen = false;

        if (view.getVisibility() == View.VISIBLE && view.getMeasuredWidth() != 0 && view.getMeasuredHeight() != 0) {
            // Reuses the two member rects on every call instead of allocating new ones.
            boolean visible = view.getGlobalVisibleRect(mViewRect);
            mScreenRect.set(0, 0, mExtension.getDeviceInfo().width, mExtension.getDeviceInfo().height);

            // View's four position is on Screen?
            if (visible && (mScreenRect.contains(mViewRect.left, mViewRect.top) ||
                    mScreenRect.contains(mViewRect.left, mViewRect.bottom) ||
                    mScreenRect.contains(mViewRect.right, mViewRect.top) ||
                    mScreenRect.contains(mViewRect.right, mViewRect.bottom))) {
                // Rect.contains excludes the right and bottom edges: on a 1080-wide screen, x =
                // 1080 is outside.
                isOnScreen = true;
            }
        }
        return isOnScreen;
    }
}
