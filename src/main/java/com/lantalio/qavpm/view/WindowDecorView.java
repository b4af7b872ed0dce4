/*
 * A frame layout used as the root of a BaseWindow that routes key and touch events first to the
 * owning window, then to its own children, and can pass them through to another window's view.
 * getMainDecorView finds the pass-through target: it walks the views from WindowHelper from last
 * to first and takes the first one that is visible, focusable and touchable and does not itself
 * pass the same kind of event through. The two "through" flags are public fields that are read
 * both by this view and by other decor views during that search.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.window.WindowHelper;

import java.util.List;

public class WindowDecorView extends FrameLayout {
    /**
     * 拦截事件, 并穿透MotionEvent的layout
     */
    public boolean isThroughOnTouchEvent = false;

    public boolean isThroughOnKeyEvent = false;

    /**
     * May be null; both dispatch methods check it, while isWindowFocusable does not.
     */
    final BaseWindow mWindowCallback;

    public WindowDecorView(Context context, BaseWindow windowCallback) {
        super(context);
        mWindowCallback = windowCallback;
    }

    public View getRootView() {
        return getChildAt(0);
    }

    /**
     * Throws once any child exists, so it has to be called before content is added; getRootView
     * reads only child 0.
     */
    void checkForThrows() {
        if (getChildCount() != 0) {
            throw new RuntimeException("decorView只允许有一个子节点!");
        }
    }

    public void setThroughOnTouchEvent(boolean b) {
        this.isThroughOnTouchEvent = b;
    }

    public void setThroughOnKeyEvent(boolean b) {
        this.isThroughOnKeyEvent = b;
    }

    /**
     * Key order: the window callback, then the pass-through target, otherwise normal dispatch.
     * With pass-through on, key events skip this view's own children and reach them only when no
     * target is found.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (mWindowCallback != null && (mWindowCallback.dispatchKeyEvent(event))) {
            handled = true;
        } else if (isThroughOnKeyEvent) {
            View decorView = getMainDecorView(false);
            if (decorView != null) {
                handled = decorView.dispatchKeyEvent(event);
            } else {
                Timber.d("dispatchKeyEvent but top view is empty!");
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public boolean isWindowFocusable() {
        return mWindowCallback.isFocusable();
    }

    /**
     * 拦截并穿透触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Unlike key events, touch events go to this view's own children first and are passed
        // through only when nothing here handled them.
        boolean handled;
        if (mWindowCallback != null && (mWindowCallback.dispatchTouchEvent(ev))) {
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(ev);
            if (!handled) {
                if (isThroughOnTouchEvent) {
                    View decorView = getMainDecorView(true);
                    Timber.d("MotionEvent dector(%d,%d)", (int)ev.getX() , (int)ev.getY());

                    if (decorView != null) {
                        // The coordinates are shifted by the size difference: with a 1080x1920
                        // target and a 1080x600 decor view, x_offset is 0 and y_offset is 1320, so
                        // a touch at (100, 50) is sent as (100, 1370).
                        int x_offset = decorView.getMeasuredWidth() - getMeasuredWidth();
                        int y_offset = decorView.getMeasuredHeight() - getMeasuredHeight();
                        MotionEvent event = MotionEvent.obtain(
                                ev.getDownTime(),
                                ev.getEventTime(),
                                ev.getAction(),
                                ev.getX()+x_offset ,
                                ev.getY()+y_offset,
                                ev.getPressure(),
                                ev.getSize(),
                                ev.getMetaState(),
                                ev.getXPrecision(),
                                ev.getYPrecision(),
                                ev.getDeviceId(),
                                ev.getEdgeFlags());
                        boolean dispatchMotionEvent =
                                decorView.dispatchTouchEvent(event);
                        Timber.d("qavpm decor(%s) dispatch touch event (%s) , offsetX(%d) offsetY(%d)",
                                decorView.getClass().getName(), dispatchMotionEvent , x_offset , y_offset);
                        // Returned as handled whatever the target reported, so this view keeps
                        // receiving the later events of the gesture.
                        handled = true;
                    } else {
                        Timber.d("dispatchTouchEvent but top view is empty!");
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Scans window views from the end of the list and returns null if none qualifies. Decor views
     * that pass through the same event kind (touchEvent true for touch, false for key) are skipped,
     * which also excludes this view itself.
     */
    public View getMainDecorView(boolean touchEvent) {
        List<View> views = WindowHelper.getInstance().getWindowView();
        if (!GroovyArrays.isEmpty(views)) {
            for (int index = views.size() - 1; index >= 0; index--) {
                View target = views.get(index);
                if (target.getVisibility() != View.VISIBLE) {
                    Timber.d("qavpm 过滤不可见View");
                    continue;
                }

                if (target.getWindowVisibility() != View.VISIBLE) {
                    Timber.d("qavpm 过滤不可见Window");
                    continue;

                }

                if (target instanceof WindowDecorView) {
                    // Skipping decor views that pass the same kind of event through keeps a view
                    // from picking itself, or another pass-through view, as the target.
                    if (!((WindowDecorView) target).isWindowFocusable() ||
                            (touchEvent ? ((WindowDecorView) target).isThroughOnTouchEvent : ((WindowDecorView) target).isThroughOnKeyEvent)) {
                        continue;
                    }
                }
                WindowManager.LayoutParams params = WindowHelper.getInstance().getLayoutParamsByDecorView(target);
                if (is(params, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) ||
                        is(params, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) {
                    Timber.d("过滤不可点击的系统的View");
                    continue;
                }
                return target;
            }
        }
        return null;
    }

    /**
     * True only when every bit of flag is set: with flags 0x18, a flag of 0x10 gives true and 0x24
     * gives false.
     */
    public boolean is(WindowManager.LayoutParams params, int flag) {
        return (params.flags & flag) == flag;
    }
}
