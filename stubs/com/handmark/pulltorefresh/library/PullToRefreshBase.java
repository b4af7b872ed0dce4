// Stand-in for the Android-PullToRefresh library's PullToRefreshBase: a header above the refreshable view, pulled down to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;

    public enum Mode {
        PULL_FROM_START
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Told when the list enters the refreshing state; the app calls onRefreshComplete when done. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final int mHeaderHeight;
    private State mState = State.RESET;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The header height is fixed at 60dp here, while the library takes it from the measured
        // loading layout.
        mHeaderHeight = Math.round(60 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        addView(mHeaderLayout, LayoutParams.MATCH_PARENT, mHeaderHeight);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The header sits above the top edge until it is pulled down.
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Ends a refresh: back to the reset state, the header hidden. */
    public final void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new LoadingLayout(context);
    }

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialY = event.getY();
            mIsBeingDragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mState != State.REFRESHING) {
            mIsBeingDragged = event.getY() > mInitialY && isReadyForPullStart();
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                mIsBeingDragged = true;
                int scroll = Math.round(Math.min(mInitialY - event.getY(), 0) / FRICTION);
                setHeaderScroll(scroll);
                State next = -scroll > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (scroll != 0 && next != mState) {
                    setState(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
        }
        return false;
    }

    private void setState(State state) {
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing(true);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    protected void onPullToRefresh() {
        mHeaderLayout.pullToRefresh();
    }

    protected void onReleaseToRefresh() {
        mHeaderLayout.releaseToRefresh();
    }

    /**
     * This jumps the header into view at once, where the library scrolls it there smoothly.
     */
    protected void onRefreshing(boolean doScroll) {
        mHeaderLayout.refreshing();
        if (doScroll) {
            setHeaderScroll(-mHeaderHeight);
        }
    }

    /**
     * The header hides at once here; the library scrolls it back smoothly.
     */
    protected void onReset() {
        mHeaderLayout.reset();
        setHeaderScroll(0);
    }

    /**
     * No limit is put on the pull here, unlike the library, which clamps the scroll to its maximum
     * pull distance.
     */
    protected void setHeaderScroll(int y) {
        scrollTo(0, y);
    }
}
