/*
 * Holds one lazily created instance that tests views for visibility and interest, and caches the
 * key data of the last view passed to fetchKeyInfo. The cached result is shared, so getXPath,
 * getId and getPosition describe whichever view was fetched most recently and should be read right
 * after a true return.
 */
package com.lantalio.react.init;

import android.graphics.Rect;
import android.view.View;
import android.widget.Checkable;

import com.lantalio.qav.Keygen;
import com.cyvabex.core.log.Timber;

public class QavHelper {

    public static int INVALID_AXIS = -1;
    private static QavHelper INSTANCE = null;

    private QavHelper(){

    }

    public static QavHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (QavHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QavHelper();
                }
            }
        }
        return INSTANCE;
    }

    private Rect mViewRect = new Rect(INVALID_AXIS, INVALID_AXIS, INVALID_AXIS, INVALID_AXIS);

    /**
     * The Rect is reused across calls. When no part of the view is visible it is reset to all -1,
     * whose width and height are 0, so the result is false.
     */
    public boolean isOnScreen(View value) {

        if (!value.getGlobalVisibleRect(mViewRect)) {
            mViewRect.set(INVALID_AXIS, INVALID_AXIS, INVALID_AXIS, INVALID_AXIS);
        }

        return mViewRect.width() > 0 && mViewRect.height() > 0;
    }

    //可点击、可聚焦或Checkable的View
    public boolean careThisView(View value) {
        return value.isShown() && 
            (
                value.isClickable() ||
                value.isFocusable() ||
                value instanceof Checkable
             );
    }

    private Keygen mCacheKeygen;

    public boolean fetchKeyInfo(View v) {
        boolean isRes = true;
        try {
            mCacheKeygen = new Keygen(v);
        } catch (Exception ex) {
            isRes = false;
            Timber.e(ex);
        }
        return isRes;
    }

    public String getXPath() {
        return mCacheKeygen != null ? mCacheKeygen.xpath : null;
    }

    public String getId() {
        return mCacheKeygen != null ? mCacheKeygen.key : null;
    }

    public String getPosition() {
        return mCacheKeygen != null ? Integer.toString(mCacheKeygen.idx) : null;
    }

    /**
     * The visible rect is relative to the root, so it is shifted by the root's screen position;
     * for example (10,20,110,70) with the root at (0,75) becomes (10,95,110,145).
     */
    public static void getLocationOnScreen(View view, Rect outRect) {
        view.getGlobalVisibleRect(outRect);
        int[] locationOnScreen = new int[2];
        view.getRootView().getLocationOnScreen(locationOnScreen);
        outRect.offset(locationOnScreen[0], locationOnScreen[1]);
    }
}
