/*
 * Wraps an existing Window.Callback and forwards every call to it unchanged, returning its result,
 * so a subclass can override one method and keep the rest. getOriginCallback exposes the wrapped
 * callback.
 */
package com.lantalio.qavpm.listener;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Window.Callback that hands every call on to the callback it wraps.
 */
public class ProxyWindowCallback implements Window.Callback {
    /**
     * Set once in the constructor; a null origin makes every forwarded call throw a
     * NullPointerException, so the caller must pass a real callback.
     */
    private final Window.Callback mOrigin;

    public ProxyWindowCallback(Window.Callback origin) {
        mOrigin = origin;
    }

    public Window.Callback getOriginCallback() {
        return mOrigin;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mOrigin.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return mOrigin.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning the origin's result keeps the window's handled-or-not answer for touch events
        // unchanged.
        return mOrigin.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return mOrigin.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return mOrigin.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return mOrigin.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return mOrigin.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return mOrigin.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return mOrigin.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return mOrigin.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return mOrigin.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        mOrigin.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        mOrigin.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mOrigin.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        mOrigin.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        mOrigin.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        mOrigin.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return mOrigin.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // Forwarding the SearchEvent form too means search requests still reach the origin when
        // the platform calls this overload.
        return mOrigin.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return mOrigin.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The type argument is passed on unchanged, so both floating and primary action modes
        // reach the origin.
        return mOrigin.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        mOrigin.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        mOrigin.onActionModeFinished(mode);
    }
}
