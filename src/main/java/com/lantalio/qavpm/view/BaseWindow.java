/*
 * Implements a dialog-like floating window whose WindowDecorView is added straight to the
 * WindowManager, without going through an Activity. show() runs onCreate once, then onStart. It
 * then builds full-screen TYPE_PHONE layout params and attaches the decor view. dismiss() detaches
 * the view on the main looper, which runs onStop and sends the dismiss message. The back key and
 * touches outside the window both go through cancel(), which can send a cancel message and always
 * ends in dismiss(). The show, dismiss and cancel listeners are stored as template Messages aimed
 * at a ListenersHandler, and a copy is sent each time. Subclasses adjust behaviour by overriding
 * initDecorView, initWindow, the lifecycle hooks and the attach/detach methods.
 */
package com.lantalio.qavpm.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.logger.Timber;

import java.lang.ref.WeakReference;

public class BaseWindow implements DialogInterface, KeyEvent.Callback, Window.Callback {

    /**
     * These are the msg.what codes that ListenersHandler switches on to decide which listener type
     * msg.obj is cast to. Only the fact that they differ from one another matters to the shown
     * code.
     */
    private static final int CANCEL = 68;
    private static final int DISMISS = 67;
    private static final int SHOW = 69;

    /**
     * Gates both paths to cancel(): the back key in onBackPressed and a touch outside the window
     * in onTouchEvent.
     */
    protected boolean mCancelable = true;
    /**
     * Set by dispatchOnCreate, so onCreate runs at most once over any number of show/dismiss
     * cycles.
     */
    private boolean mCreated = false;
    private boolean mShowing = false;
    /**
     * Reset at the start of each show(), so the cancel message is sent at most once per showing.
     */
    private boolean mCanceled = false;
    /**
     * Set in detachFromWindow and cleared after a successful attach; isDismiss() reads it.
     */
    private boolean mDismissed = false;
    /**
     * Set by destroy() and read only through isDestroy().
     */
    private boolean mDestroy = false;

    private Message mCancelMessage;
    private Message mDismissMessage;

    /**
     * Posted to mHandler when dismiss() is called off the main looper, so that removeViewImmediate
     * runs on the main thread.
     */
    private final Runnable mDismissAction = new Runnable() {
        public void run() {
            dismissDialog();
        }
    };
    /**
     * A single scratch rectangle that isOutOfBounds reuses, so no Rect is allocated per touch
     * event.
     */
    private Rect mRect = new Rect();
    /**
     * Posted by moveToTop after the dismiss, so that show() runs after the detach.
     */
    private final Runnable mShowAction = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private Message mShowMessage;
    /**
     * Stays null unless a subclass's initWindow returns a Window; every use in this class checks
     * it for null first.
     */
    private Window mWindow;
    protected WindowDecorView mDecorView;
    protected AndroidExtension mExtension = new AndroidExtension(ContextHolder.getApplication());
    /**
     * Holds the params last passed to attachToWindow and stays null until the first show(). getX,
     * getY, is, isFocusable, scrollBy, scrollTo and invalidate all dereference it, so they need a
     * show() first.
     */
    protected WindowManager.LayoutParams mLayoutParams;

    final Context mContext;
    final WindowManager mWindowManager;

    private Handler mListenersHandler;
    /**
     * Bound to the main looper. dismiss() and destroy() compare it with Looper.myLooper() to
     * decide whether to run inline or post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * initDecorView is an overridable call made from this constructor, so an override runs before
     * the subclass's own field initializers. It can still use mContext and the BaseWindow fields
     * that have initializers, such as mExtension.
     */
    public BaseWindow(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDecorView = initDecorView(context);
        mWindow = initWindow(context);
        mListenersHandler = new ListenersHandler(this);
        checkForWarning();
    }

    /**
     * Only logs a warning when the context is an Activity; construction still goes ahead.
     */
    protected void checkForWarning() {
        if (mContext instanceof Activity) {
            Timber.w("context is activity(%s) , maybe detachFromWindow !!!", mContext.getClass().getName());
        }
    }

    protected WindowDecorView initDecorView(Context context) {
        return new WindowDecorView(context, this);
    }

    protected Window initWindow(Context context) {
        return null;
    }


    /**
     * attachToRoot is true, so the inflated layout becomes a child of the decor view directly.
     */
    public void setContentView(int layoutResID) {
        LayoutInflater.from(mContext)
                .inflate(layoutResID, mDecorView, true);
    }

    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * A null layoutParams falls back to WRAP_CONTENT for both width and height, through
     * generateDefaultLayoutParams.
     */
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        final ViewGroup.LayoutParams params = layoutParams == null ? generateDefaultLayoutParams() : layoutParams;
        mDecorView.addView(view, params);
    }

    public View findViewById(int id) {
        return mDecorView.findViewById(id);
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }


    public void show() {
        // A second show() while already showing does not add the view again. It only refreshes the
        // action bar panel if the window has one and forces the decor view visible.
        if (mShowing) {
            if (mDecorView != null) {
                if (mWindow != null) {
                    if (mWindow.hasFeature(Window.FEATURE_ACTION_BAR)) {
                        mWindow.invalidatePanelMenu(Window.FEATURE_ACTION_BAR);
                    }
                }
                mDecorView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Cleared so that a later cancel() in this showing sends its message again.
        mCanceled = false;

        if (!mCreated) {
            dispatchOnCreate(null);
        }

        onStart();
        WindowManager.LayoutParams windowLayoutParams = generateDefaultWindowLayoutParams();
        // If the forward-navigation soft-input bit is missing, the bit is set on a copy. The
        // object returned by generateDefaultWindowLayoutParams, which is mWindow's own attributes
        // when a window exists, is left unchanged.
        if ((windowLayoutParams.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams l = new WindowManager.LayoutParams();
            l.copyFrom(windowLayoutParams);
            l.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            windowLayoutParams = l;
        }

        try {
            mLayoutParams = windowLayoutParams;
            attachToWindow(mWindowManager, mDecorView, windowLayoutParams);
            // These flags change only after addView returns. If attachToWindow throws, the window
            // still reads as not showing, though mLayoutParams already holds the new params.
            mShowing = true;
            mDismissed = false;

            sendShowMessage();
        } catch (Throwable e) {
            throw e;
        }

    }

    /**
     * This is the hook through which subclasses change how the decor view enters the
     * WindowManager; show() is its only caller here.
     */
    protected void attachToWindow(WindowManager windowManager, WindowDecorView decorView,
                                  WindowManager.LayoutParams layoutParams) {
        windowManager.addView(decorView, layoutParams);
    }

    protected void detachFromWindow(WindowManager windowManager, WindowDecorView decorView) {
        // The finally block resets the showing state, runs onStop and sends the dismiss message
        // even when removeViewImmediate throws.
        try {
            windowManager.removeViewImmediate(decorView);
        } finally {
            if (mWindow != null) {
                mWindow.closeAllPanels();
            }

            onStop();
            mShowing = false;
            mDismissed = true;

            sendDismissMessage();
        }
    }

    private void sendShowMessage() {
        if (mShowMessage != null) {
            // Obtain a new message so this dialog can be re-used
            Message.obtain(mShowMessage).sendToTarget();
        }
    }

    private void sendDismissMessage() {
        if (mDismissMessage != null) {
            // Obtain a new message so this dialog can be re-used
            Message.obtain(mDismissMessage).sendToTarget();
        }
    }

    /**
     * The layout fields are written onto mWindow.getAttributes() when a window exists, otherwise
     * onto a new object. The flags are assigned, not OR-ed, so any flags set earlier are replaced
     * by exactly these two.
     */
    protected WindowManager.LayoutParams generateDefaultWindowLayoutParams() {
        WindowManager.LayoutParams p;
        if (mWindow != null) {
            p = mWindow.getAttributes();
        } else {
            p = new WindowManager.LayoutParams();
        }

        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        p.type = WindowManager.LayoutParams.TYPE_PHONE;
        p.format = PixelFormat.RGBA_8888;
        p.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        return p;
    }


    void dispatchOnCreate(Bundle savedInstanceState) {
        if (!mCreated) {
            onCreate(savedInstanceState);
            mCreated = true;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

    }

    protected void onStart() {

    }

    protected void onStop() {

    }


    /**
     * startTracking on the back-key down is what makes event.isTracking() true in onKeyUp. Any
     * other key is reported unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back only triggers when it was tracked from the down event and not canceled by the
        // system. A stray up event without a matching down therefore does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            onBackPressed();
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    public void onBackPressed() {
        if (mCancelable) {
            cancel();
        }
    }

    @Override
    public void cancel() {
        // The cancel message is sent once per showing, but dismiss() is called on every cancel()
        // call.
        if (!mCanceled) {
            mCanceled = true;
            if (mCancelMessage != null) {
                // Obtain a new message so this dialog can be re-used
                Message.obtain(mCancelMessage).sendToTarget();
            }
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // On the main looper the detach happens before dismiss() returns. From any other thread it
        // is queued and happens later.
        if (Looper.myLooper() == mHandler.getLooper()) {
            dismissDialog();
        } else {
            mHandler.post(mDismissAction);
        }
    }


    /**
     * dismiss runs before recycle because recycle nulls the handler and decor view that dismiss
     * uses; off the main thread recycle is posted after the posted dismiss. After recycle the
     * instance has no decor view left to show.
     */
    public void destroy() {
        // Set before dismiss(), so on the main thread isDestroy() already returns true while
        // onStop runs inside detachFromWindow.
        mDestroy = true;
        dismiss();
        if (Looper.myLooper() == mHandler.getLooper()) {
            recycle();
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    recycle();
                }
            });
        }
    }

    public boolean isDestroy() {
        return mDestroy;
    }

    public boolean isDismiss() {
        return mDismissed;
    }


    void dismissDialog() {
        // Checking mShowing makes repeated dismiss calls no-ops, so onStop and the dismiss message
        // fire once per showing.
        if (mDecorView != null && mShowing) {
            detachFromWindow(mWindowManager, mDecorView);
        }
    }

    public void setCancelMessage(Message message) {
        mCancelMessage = message;
    }

    /**
     * Shares the mDismissMessage field with setDismissMessage, so whichever of the two is called
     * last wins. The same holds for setCancelMessage and setOnCancelListener.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        if (listener != null) {

            mDismissMessage = mListenersHandler.obtainMessage(DISMISS, listener);
        } else {
            mDismissMessage = null;
        }
    }

    public void setOnShowListener(OnShowListener listener) {
        if (listener != null) {
            mShowMessage = mListenersHandler.obtainMessage(SHOW, listener);
        } else {
            mShowMessage = null;
        }
    }

    public void setDismissMessage(Message message) {
        mDismissMessage = message;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        if (listener != null) {

            mCancelMessage = mListenersHandler
                    .obtainMessage(CANCEL, listener);

        } else {
            mCancelMessage = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window, if any, gets the key first. Otherwise KeyEvent.dispatch calls this object's
        // onKeyDown/onKeyUp, using the decor view's dispatcher state that startTracking and
        // isTracking rely on.
        if (mWindow != null && mWindow.superDispatchKeyEvent(event)) {
            return true;
        }
        return event.dispatch(this,
                mDecorView != null ? mDecorView.getKeyDispatcherState() : null, this);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mWindow != null && mWindow.superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN that lands outside the root view's bounds cancels the window, and
        // only while it is both cancelable and showing.
        if (mCancelable && mShowing && shouldCloseOnTouch(mContext, event)
                && isOutOfBounds(mContext, event)) {
            return onTouchOutOfBounds(event);
        }
        return false;
    }

    protected boolean onTouchOutOfBounds(MotionEvent event) {
        cancel();
        return true;
    }

    /**
     * Tests the touch point against the root view's hit rect, which is in its parent's
     * coordinates. For example, with a hit rect of (0,0)-(400,300), a touch at (450,100) is not
     * contained, so the method returns true.
     */
    protected boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        final View decorView = mDecorView.getRootView();

        decorView.getHitRect(mRect);

        return !mRect.contains(x, y);
    }

    protected boolean shouldCloseOnTouch(Context context, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN && mDecorView != null;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {

    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

    }

    @Override
    public void onAttachedToWindow() {
        Timber.d("onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        Timber.d("onDetachedFromWindow");
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
     * where the caller assigns the result.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public View getRootView() {
        return mDecorView.getRootView();
    }

    public Context getContext() {
        return mContext;
    }

    protected void updateView(View view, WindowManager.LayoutParams layoutParams) {
        mWindowManager.updateViewLayout(view, layoutParams);
    }

    protected void updateDecorView(WindowManager.LayoutParams layoutParams) {
        updateView(mDecorView, layoutParams);
    }

    @Deprecated
    public void setThroughOnTouchEvent(boolean throughOnTouchEvent) {
        mDecorView.setThroughOnTouchEvent(throughOnTouchEvent);
    }

    @Deprecated
    public void setThroughOnKeyEvent(boolean throughOnKeyEvent) {
        mDecorView.setThroughOnKeyEvent(throughOnKeyEvent);
    }


    public void setVisibility(int visibility) {
        // Does nothing when the decor view is null or already has the requested visibility.
        if (mDecorView != null && mDecorView.getVisibility() != visibility) {
            mDecorView.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        return mDecorView.getVisibility();
    }

    public AndroidExtension getExtension() {
        return mExtension;
    }

    public boolean isFocusable() {
        return !is(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns true only when every bit in flags is set. For example, with params flags A|B, is(A)
     * is true but is(A|C) is false.
     */
    public boolean is(int flags) {
        return (mLayoutParams.flags & flags) == flags;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * On the main thread dismiss() runs inline and the show is posted after it. Off the main
     * thread both are posted to the same main handler in that order, so the re-add always follows
     * the removal.
     */
    public void moveToTop() {
        dismiss();
        getHandler().post(mShowAction);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public int getX() {
        return mLayoutParams.x;
    }

    public int getY() {
        return mLayoutParams.y;
    }


    public void invalidate() {
        updateDecorView(mLayoutParams);
    }

    /**
     * Offsets the position and pushes it through updateViewLayout. For example, x=10 with dx=5
     * becomes 15.
     */
    public void scrollBy(int dx, int dy) {
        mLayoutParams.x += dx;
        mLayoutParams.y += dy;
        invalidate();
    }

    public void scrollTo(int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        invalidate();
    }


    /**
     * Created by the default Handler constructor on the looper of the thread that ran the
     * BaseWindow constructor, so listeners are called on that thread. The weak reference means a
     * queued message does not keep the window alive, and the listener may receive null.
     */
    private static final class ListenersHandler extends Handler {
        private WeakReference<DialogInterface> mDialog;

        public ListenersHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseWindow.DISMISS:
                    ((OnDismissListener) msg.obj).onDismiss(mDialog.get());
                    break;
                case BaseWindow.CANCEL:
                    ((OnCancelListener) msg.obj).onCancel(mDialog.get());
                    break;
                case BaseWindow.SHOW:
                    ((OnShowListener) msg.obj).onShow(mDialog.get());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops the handlers, views, params and messages. dismiss, show and the position accessors all
     * dereference these fields, so the instance isn't meant for further use after this.
     */
    public void recycle() {
        mExtension = null;
        mHandler = null;
        mDecorView = null;
        mWindow = null;
        mListenersHandler = null;
        mLayoutParams = null;
        mCancelMessage = null;
        mDismissMessage = null;
        mShowMessage = null;
    }
}
