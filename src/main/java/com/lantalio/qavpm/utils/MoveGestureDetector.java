/*
 * Extends GestureDetector so drags are reported alongside the usual gestures, and taps that ended
 * in a drag are filtered out. onTouchEvent first feeds every event to the base detector. Then,
 * when an OnMoveGestureListener is set, it tracks raw screen coordinates: the down event is
 * copied, each move reports the step since the previous event, and an up at least 5 px from the
 * down marks the gesture as a move. Double-tap listeners are wrapped so that their callbacks are
 * skipped while isMove() is true.
 */
package com.lantalio.qavpm.utils;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MoveGestureDetector extends GestureDetector {

    public interface OnMoveGestureListener {
        public boolean onMove(MotionEvent e, MotionEvent prevMotionEvent, int x, int y);

        public boolean onMoveOver(MotionEvent e);
    }

    private OnMoveGestureListener mOnMoveGestureListener;
    private int mStartX, mStartY;
    private int mStopX, mStopY;
    private int mTouchStartX, mTouchStartY;
    private int mTouchCurrentX, mTouchCurrentY;
    private MotionEvent mStartMotionEvent;
    /**
     * Set only on up and cleared on the next down, so it describes the last finished gesture; it
     * stays false when no move listener is set.
     */
    private boolean isMove = false;

    public MoveGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }

    public MoveGestureDetector(Context context, OnGestureListener listener, Handler handler) {
        super(context, listener, handler);
    }

    public MoveGestureDetector(Context context, OnGestureListener listener, Handler handler, boolean unused) {
        super(context, listener, handler, unused);
    }

    public MoveGestureDetector(OnGestureListener listener) {
        super(listener);
    }

    public MoveGestureDetector(OnGestureListener listener, Handler handler) {
        super(listener, handler);
    }

    public void setOnMoveGestureListener(OnMoveGestureListener moveGestureListener) {
        this.mOnMoveGestureListener = moveGestureListener;
    }

    @Override
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        // A listener that is already wrapped passes straight through, so no listener is wrapped
        // twice.
        if(onDoubleTapListener instanceof OnDoubleTapListenerWrapper) {
            super.setOnDoubleTapListener(onDoubleTapListener);
        } else {
            super.setOnDoubleTapListener( new OnDoubleTapListenerWrapper(this, onDoubleTapListener));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (mOnMoveGestureListener != null) {
            int action = ev.getAction();
            // Masking strips the pointer index, so multi-touch pointer events match no case and
            // are ignored here.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    // The framework recycles ev once it is dispatched, so a copy is kept.
                    mStartMotionEvent = MotionEvent.obtain(ev);
                    mTouchStartX = (int) ev.getRawX();
                    mTouchStartY = (int) ev.getRawY();
                    // mStartX and mStartY keep the down point for the up test, while mTouchStartX
                    // and mTouchStartY move on with every move event.
                    mStartX = (int) ev.getRawX();
                    mStartY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    mStopX = (int) ev.getRawX();
                    mStopY = (int) ev.getRawY();
                    // Distance is checked per axis against the down point: a down at (100, 100)
                    // and an up at (103, 106) counts as a move because y changed by 6.
                    if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
                        isMove = true;
                        mOnMoveGestureListener.onMoveOver(ev);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) ev.getRawX();
                    mTouchCurrentY = (int) ev.getRawY();
                    // The deltas are incremental: a down at x 100 followed by moves to 108 and
                    // then 110 gives x = 8 and then x = 2.
                    int x = mTouchCurrentX - mTouchStartX;
                    int y = mTouchCurrentY - mTouchStartY;
                    // prevMotionEvent is the copied down event, not the previous move.
                    mOnMoveGestureListener.onMove(ev, mStartMotionEvent, x, y);
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;

                    break;
            }
        }
        // Always reports the event as handled, whatever the base detector did with it.
        return true;
    }

    public boolean isMove() {
        return isMove;
    }

    /**
     * Forwards tap callbacks only when the detector's last gesture was not a drag; otherwise it
     * returns false.
     */
    public static class OnDoubleTapListenerWrapper implements OnDoubleTapListener {

        private MoveGestureDetector detector;
        private OnDoubleTapListener listener;

        public OnDoubleTapListenerWrapper(MoveGestureDetector detector, OnDoubleTapListener listener) {
            this.detector = detector;
            this.listener = listener;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!detector.isMove()) {
                return listener.onSingleTapConfirmed(e);
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The base detector calls onDoubleTap on the second down, before this class clears
            // isMove, so a double tap is dropped when the first tap ended as a drag.
            if (!detector.isMove()) {
                return listener.onDoubleTap(e);
            }

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (!detector.isMove()) {
                return listener.onDoubleTapEvent(e);
            }

            return false;
        }
    }
}
