/*
 * Drags a view by rewriting the leftMargin/topMargin of its MarginLayoutParams, clamps the move to
 * the screen, and can animate the view to the left or right screen edge. setTouchDown (or
 * setTouchDownBySelf) must run first: it caches the layout params that every other method
 * dereferences and records the offset between the touch point and the current margins. startDrag
 * turns each move point into new margins, clamps them in boundaryDetection and applies them
 * through updateLocation. onTouchUp reports whether move mode was reached. Screen size comes from
 * the extension's device info, and the window position is read into mLocation.
 */
package com.lantalio.qavpm.utils;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.view.AndroidExtension;

public class ViewMoveController {

    //屏幕位置
    private int[] mLocation = new int[2];
    private View mView;
    /**
     * 绝对坐标系开始移动, 拖拽前x
     */
    private int mFirstDownX;
    /**
     * 绝对坐标系开始移动, 拖拽前y
     */
    private int mFirstDownY;
    /**
     * 开始拖拽
     */
    private int mTouchDownX;
    /**
     * Touch point minus margin at touch-down. Example: down at x=300 with leftMargin 100 gives
     * 200; a later move to x=350 yields a new margin of 150.
     */
    private int mTouchDownY;// 用于控制拖动
    /**
     * 上次x
     */
    private int mDragX = 0;
    /**
     * 上次y
     */
    private int mDragY = 0;
    /**
     * Filled lazily in setTouchDown; getEdgeX/Y, move and updateLocation all read it.
     */
    private ViewGroup.MarginLayoutParams mParams;
    /**
     * 拖拽后的新边距
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Pixel distance that each axis must exceed since the last reported point before startDrag
     * returns true.
     */
    private static final float MOVE_THRESHOLD = 10f;
    private boolean openMove = false;

    ValueAnimator mMoveEdgeAnimator;

    private boolean isMoveMode = false;
    private AndroidExtension mExtension;

    public ViewMoveController(View view, AndroidExtension extension) {
        mView = view;
        mExtension = extension;
    }

    /**
     * Treats the view's current window position as the touch-down point.
     */
    public void setTouchDownBySelf() {
        refreshLocation();
        setTouchDown(mLocation[0], mLocation[1]);
    }

    /**
     * Resets the move-mode flag for the new gesture. mDragX/Y are not reset, so the first
     * startDrag compares against the last point reported in the previous gesture.
     */
    public void setTouchDown(int x, int y) {
        if (mParams == null) {
            mParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        }
        mFirstDownX = x;
        mFirstDownY = y;
        mTouchDownX = x - mParams.leftMargin;
        mTouchDownY = y - mParams.topMargin;
        openMove = false;
        isMoveMode = false;
    }

    public boolean startDrag(int x, int y) {
        boolean isMove = false;
        // Move mode starts only when both axes are more than 100 px from the down point, and it
        // stays on until the next setTouchDown. A 300 px horizontal drag with 20 px of vertical
        // travel never sets it, although the margins still follow the finger.
        if (Math.abs(mFirstDownX - x) > 100 && Math.abs(mFirstDownY - y) > 100) {
            isMoveMode = true;
        }
        mOffsetX = x - mTouchDownX;// 由触摸点换算出新的左边距
        mOffsetY = y - mTouchDownY;// 由触摸点换算出新的上边距
        boundaryDetection();
        updateLocation(mOffsetX, mOffsetY);
        // True only in move mode when both axes moved past the threshold since the last reported
        // point, which then becomes the new reference.
        if (isMoveMode && Math.abs(mDragX - x) > MOVE_THRESHOLD && Math.abs(mDragY - y) > MOVE_THRESHOLD) {
            isMove = true;
            mDragX = x;
            mDragY = y;
        }
        return isMove;
    }

    /**
     * getEdgeToLeft/Right and boundaryDetection read mLocation, so it must be refreshed before
     * they run.
     */
    protected void refreshLocation() {
        //获取本控件在窗口中的位置
        mView.getLocationInWindow(mLocation);
    }

    //获取距离最左端的距离
    protected int getEdgeToLeft() {
        return mLocation[0];
    }

    //获取距离最右端的距离
    protected int getEdgeToRight() {
        // Gap between the view's right edge and the device width. Example: width 1080, x 900, view
        // 100 wide gives 80.
        return mExtension.getDeviceInfo().width - mLocation[0] - mView.getMeasuredWidth();
    }

    /**
     * Limits the margin change to the gap between the view and the screen edge in the direction of
     * travel. Returns true when any of the four clamps fired.
     */
    protected boolean boundaryDetection() {
        boolean result = false;
        refreshLocation();

        Timber.d("rect --- " + Math.abs(getEdgeX() - mOffsetX) + " mLocation[0] " + mLocation[0] + " offsetX " + mOffsetX + " x " + (mOffsetX - getEdgeX()));
        boolean left = false;
        boolean right = false;
        // Example: leftMargin 100, window x 40, proposed margin 20. The change of 80 exceeds the
        // 40 px gap, so mOffsetX becomes -|40-100| = -60.
        if (mOffsetX - getEdgeX() < 0) {//向左移动
            if (Math.abs(getEdgeX() - mOffsetX) > mLocation[0]) {
                mOffsetX = -Math.abs(mLocation[0] - getEdgeX());
                left = true;
            }
        } else {
            // The same check toward the right edge, using the right gap computed as in
            // getEdgeToRight.
            if (Math.abs(getEdgeX() - mOffsetX) > (mExtension.getDeviceInfo().width - mLocation[0] - mView.getMeasuredWidth())) {
                mOffsetX = Math.abs(mLocation[0] + mView.getMeasuredWidth() - getEdgeX() - mExtension.getDeviceInfo().width);
                left = true;
            }
        }

        // The vertical checks mirror the horizontal ones, using the top margin, window y and
        // device height.
        if (mOffsetY - getEdgeY() < 0) {//向上移动
            if (Math.abs(getEdgeY() - mOffsetY) > mLocation[1]) {
                mOffsetY = -Math.abs(mLocation[1] - getEdgeY());
                left = true;
            }
        } else {
            if (Math.abs(getEdgeY() - mOffsetY) > (mExtension.getDeviceInfo().height - mLocation[1] - mView.getMeasuredHeight())) {
                mOffsetY = Math.abs(mLocation[1] + mView.getMeasuredHeight() - getEdgeY() - mExtension.getDeviceInfo().height);
                left = true;
            }
        }

        if (left || right) {
            result = true;
        }
        return result;
    }

    public int getEdgeX() {
        return mParams.leftMargin;
    }

    public int getEdgeY() {
        return mParams.topMargin;
    }

    /**
     * @return 是否是移动
     */
    public boolean onTouchUp(int x, int y) {
        // The coordinates are ignored; the result is the flag set by startDrag.
        return isMoveMode;
    }

    public enum MoveToEdgeMode {
        Left, Right, Auto
    }

    /**
     * Auto picks the left edge when the view's left edge is at or before half the device width.
     */
    public void moveToEdge(MoveToEdgeMode mode) {
        refreshLocation();
        int lLength = getEdgeToLeft();
        int rLength = getEdgeToRight();
        if (mode == MoveToEdgeMode.Left) {
            moveEdgeToLeft(lLength);
        } else if (mode == MoveToEdgeMode.Right) {
            moveEdgeToRight(rLength);
        } else if (mode == MoveToEdgeMode.Auto) {
            if (isEdgeLocationLeft()) {
                moveEdgeToLeft(lLength);
            } else {
                moveEdgeToRight(rLength);
            }
        }
    }

    public boolean isEdgeLocationLeft() {
        return getEdgeToLeft() <= mExtension.getDeviceInfo().width / 2;
    }

    /**
     * Shifts leftMargin by the gap to the left edge, assuming margin and window x move
     * one-for-one.
     */
    void moveEdgeToLeft(int lLength) {
        move(mParams.leftMargin, mParams.leftMargin - lLength);
    }

    void moveEdgeToRight(int rLength) {
        move(mParams.leftMargin, mParams.leftMargin + rLength);
    }

    /**
     * 移动动画
     */
    void move(int start, int end) {
        // The field is cleared right after start, so the check passes and a new animator is built
        // on every call.
        if (mMoveEdgeAnimator == null) {
            mMoveEdgeAnimator = ValueAnimator.ofInt(start, end);
            mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Only leftMargin is animated; topMargin is re-read on each frame.
                    updateLocation((Integer) animation.getAnimatedValue(), mParams.topMargin);
                }
            });
            mMoveEdgeAnimator.setDuration(300);
            mMoveEdgeAnimator.start();
            mMoveEdgeAnimator = null;
        }
    }

    /**
     * Writing the params back through setLayoutParams requests a new layout with the new margins.
     */
    protected void updateLocation(int x, int y) {
        Log.d("rect", "update(x,y)" + x + "," + y);
        mParams.leftMargin = x;
        mParams.topMargin = y;
        mView.setLayoutParams(mParams);
    }

}
