/*
 * Adds a draggable ball on top of an activity's decor view and opens the given manager's dev
 * options menu when the ball is tapped. createFloatView inflates and attaches the ball at most
 * once, and show and hide only toggle its visibility. removeFloatView detaches it and clears the
 * reference, so a later create builds a new one. These methods touch views and so belong on the UI
 * thread.
 */
package com.lantalio.react.devsupport.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.qrnlib.R;

/**
 * The debug ball over a React page: it can be dragged, and a tap opens the dev menu of its
 * instance.
 */
public class FloatView {

    private final Activity mActivity;
    private final ReactInstanceManager mManager;
    private View mBall;

    public FloatView(Activity activity, ReactInstanceManager manager) {
        mActivity = activity;
        mManager = manager;
    }

    public void createFloatView() {
        // A second call while the ball exists does nothing, so repeated creates never stack balls.
        if (mBall != null) {
            return;
        }
        mBall = LayoutInflater.from(mActivity).inflate(R.layout.q_float_ball_view, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        // This is 144 dp in pixels: at density 3.0 the ball starts 432 px from the top, aligned
        // left.
        lp.topMargin = (int) (144 * mActivity.getResources().getDisplayMetrics().density);
        mBall.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Dragging changes translation, not layout margins, so each move adds the
                        // touch offset since the down event to the translation saved here.
                        startX = v.getTranslationX();
                        startY = v.getTranslationY();
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // Once the combined x and y travel passes 10 px the gesture counts as a
                        // drag and stays one. For example, dx 6 and dy 5 give 11, so the up event
                        // opens no menu.
                        moved |= Math.abs(dx) + Math.abs(dy) > 10;
                        v.setTranslationX(startX + dx);
                        v.setTranslationY(startY + dy);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            // Only a touch that never became a drag opens the menu.
                            mManager.showDevOptionsDialog();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mBall, lp);
    }

    public void showFloatView() {
        if (mBall != null) {
            mBall.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloatView() {
        if (mBall != null) {
            mBall.setVisibility(View.GONE);
        }
    }

    public void removeFloatView() {
        // The parent check lets a second call skip removal, and mBall is cleared either way.
        if (mBall != null && mBall.getParent() != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
        mBall = null;
    }
}
