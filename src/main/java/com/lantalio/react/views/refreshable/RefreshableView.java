package com.lantalio.react.views.refreshable;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A base class for views that can be pulled to refresh. Sub-classes decide
 * when pulling is possible and how the refresh state is displayed.
 */
public abstract class RefreshableView extends LinearLayout {

    /**
     * Listener that will receive notifications every time the refresh state changes.
     *
     */
    public interface OnRefreshListener {

        /**
         * Called when the a refresh is complete, whether it was successful or not.
         *
         * @param isSuccess - If true, the refresh was successful, false otherwise.
         */
        public void onRefreshComplete(boolean isSuccess);
    }
    
    public enum Orientation { VERTICAL, HORIZONTAL }

    /**
     * Duration of every animated snap started through smoothScrollTo(int).
     */
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * Finger travel is divided by this, so the view moves half as far as the finger: a 300 px pull
     * scrolls 150 px.
     */
    private static final float FRICTION = 2.0f;
    
    /**
     * Constructor that is called when inflating a View from XML.
     * 
     * @param context
     *            The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @see #RefreshableView(Context, AttributeSet, int)
     */
    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context - The Context the view is running in, through which it
     *            can access the current theme, resources, etc.
     */
    public RefreshableView(Context context) {
        super(context);
    }
    
    public RefreshableView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Subclasses must call this, since none of the constructors here do. Until then mTouchSlop is
     * 0 and any movement passes the slop check.
     */
    protected void init(Context context){
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private Orientation mOrientation = Orientation.VERTICAL;
    
    /**
     * Set on ACTION_DOWN when a pull can start or a refresh is running; during a drag onTouchEvent
     * keeps the last values current.
     */
    private float mInitialMotionX, mLastMotionX;
    private float mInitialMotionY, mLastMotionY;
    private boolean mIsDragging = false;
    private int mTouchSlop;

    private boolean mIsRefreshing = false;
    
    /** If the content view still can be scrolled or dragged during refreshing or not. */ 
    private boolean mScrollableDuringRefreshing = false;
    /**
     * Sampled once per gesture on ACTION_DOWN and used for the rest of that gesture.
     */
    private boolean mIsToPullFromTop = false;
    private boolean mIsToPullFromBottom = false;
    
    /**
     * Set when a finished refresh starts scrolling back; onReset() fires once the scroll reaches
     * 0, and then this is cleared.
     */
    private boolean mIsToReset = false;
    
    private Interpolator mScrollAnimationInterpolator;
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        if(isRefreshable()){
            final int action = event.getAction();
            // The gesture is over: forget any drag and let the children receive the up or cancel.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                mIsDragging = false;
                return false;
            }

            // Once a drag has started, every later event of the gesture is taken from the
            // children.
            if (action != MotionEvent.ACTION_DOWN && mIsDragging) {
                return true;
            }

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Intercepting every move keeps the content from scrolling while a refresh is
                    // shown.
                    if (mIsRefreshing && !mScrollableDuringRefreshing) {
                        return true;
                    }else if (mIsToPullFromTop || mIsToPullFromBottom || mIsRefreshing) {
                        final float[] diff = getDistanceFromInitialMotion(event);
                        final float absDx = Math.abs(diff[0]);
                        // First we make sure the user has moved more than
                        // touch slop along the scroll direction, otherwise we ignore
                        if (absDx > mTouchSlop && absDx > Math.abs(diff[1])) {
                            // A positive diff means the finger moved down or right. A pull from
                            // the top needs that direction, and a pull from the bottom needs the
                            // opposite one.
                            if (diff[0] >= 1f && mIsToPullFromTop) {
                                mIsDragging = true;
                            } else if (diff[0] <= -1f && mIsToPullFromBottom) {
                                mIsDragging = true;
                            }else if(mIsRefreshing){
                                //当正在滚动且被判定为垂直滑动时
                                onContentToStartScrollDuringRefreshing();
                            }
                        }
                    }
                    
                    intercepted = mIsDragging;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mIsToPullFromTop = isToPullFromTop();
                    mIsToPullFromBottom = isToPullFromBottom();
                    // Start positions are recorded when a pull can start or a refresh is running,
                    // the cases in which ACTION_MOVE measures from them.
                    if (mIsToPullFromTop || mIsToPullFromBottom || mIsRefreshing) {
                        mLastMotionX = mInitialMotionX = event.getX();
                        mLastMotionY = mInitialMotionY = event.getY();
                        mIsDragging = false;
                    }
                    intercepted = mIsDragging;
                    break;
            }
        }
        return intercepted;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = false;
        if(isRefreshable()){
            // Every event is consumed, so nothing underneath reacts during a refresh that is not
            // scrollable.
            if(mIsRefreshing && !mScrollableDuringRefreshing){
                isHandled = true;
            }else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
                isHandled = false;
            }else{
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (mIsDragging) {
                            mLastMotionX = event.getX();
                            mLastMotionY = event.getY();
                            doDrag();
                            isHandled = true;
                            
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (mIsToPullFromTop || mIsToPullFromBottom) {
                            isHandled = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On release, a pull past the threshold starts a refresh. Otherwise the
                        // view snaps back to 0, or settles at the refresh offset if a refresh is
                        // already running.
                        if (mIsDragging) {
                            mIsDragging = false;
                            mLastMotionX = event.getX();
                            mLastMotionY = event.getY();

                            /**
                             * If the user drags beyond the Refresh threshold, and we are not already refreshing, then
                             * a refresh is called.
                             */
                            if (hasReachedRefreshThreshold() && !mIsRefreshing) {
                                doRefresh(true);
                                isHandled = true;

                            /**
                             * If we are not refreshing, scroll back to the start position.
                             */
                            }else if(!mIsRefreshing){
                                smoothScrollTo(0);
                                isHandled = true;
                            }else if (mIsRefreshing) {
                                // Smooth Scroll to the correct y given the demension of the View
                                smoothScrollTo(getOffsetOfRefreshing());
                            }
                        }

                    default:
                        break;
                }
            }
        }
        return isHandled;
    }

    private void doDrag(){
        int dragDistance = getMoveDistance();
        // Passing false selects the threshold for a pull from the bottom.
        final int referenceValue = getRefreshThreshold(mIsToPullFromTop);
        // Fraction of the threshold pulled: 150 px moved against a threshold of 100 gives 1.5.
        // Only values above 1 start a refresh on release.
        final float rate = Math.abs(dragDistance) / (float) referenceValue;

        // During a refresh the drag is added to the refresh offset, so the header does not jump
        // back to 0.
        if (dragDistance != 0 && !mIsRefreshing) {
            dragTo(dragDistance);
            onDrag(rate, mIsToPullFromTop);
        } else if (mIsRefreshing){
            dragTo(getOffsetOfRefreshing() + dragDistance);
        }
    }
    
    protected void dragTo(int scrollValue){
        switch (getPullToRefreshScrollDirection()) {
        case VERTICAL:
            // Negative values scroll past the start, showing the area above or to the left of the
            // content.
            scrollTo(0, scrollValue);
            break;
        case HORIZONTAL:
            scrollTo(scrollValue, 0);
            break;
        }

    }
    
    private void doRefresh(boolean doScroll){
        // The flag is set first, so onRefreshing already sees isRefreshing() as true.
        mIsRefreshing = true;
        onRefreshing(doScroll, mIsToPullFromTop);
    }
    
    public abstract void onReset();

    public void onRefreshComplete(){
        // Calls made while no refresh is active do nothing.
        if(mIsRefreshing){
            mIsRefreshing = false;
            doReset();
        }
    }
    
    private void doReset(){
        mIsDragging = false;
        // onReset() runs only after the scroll back to 0 ends, or at once if the view is already
        // there.
        mIsToReset = true;
        smoothScrollTo(0);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public abstract boolean isRefreshable();
    public abstract boolean isToPullFromTop();
    public abstract boolean isToPullFromBottom();
    public abstract int getRefreshThreshold(boolean isPullFromTop);
    public abstract int getOffsetOfRefreshing();
    public abstract void onDrag(float rate, boolean isToTop);
    public abstract void onRefreshing(boolean doScroll, boolean isToTop);
    public abstract void onContentToEndScrollDuringRefreshing();
    public abstract void onContentToStartScrollDuringRefreshing();
    
    
    public void smoothScrollTo(int scrollValue) {
        smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(), 0);
    }

    private void smoothScrollTo(int newScrollValue, long duration, long delayMillis) {
        // Only one animation runs at a time; a new target cancels the old animation.
        if (null != mCurrentSmoothScrollRunnable) {
            mCurrentSmoothScrollRunnable.stop();
        }

        int oldScrollValue;
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                oldScrollValue = getScrollX();
                break;
            case VERTICAL:
            default:
                oldScrollValue = getScrollY();
                break;
        }
        
        if (oldScrollValue != newScrollValue) {
            if (null == mScrollAnimationInterpolator) {
                // Default interpolator is a Decelerate Interpolator
                mScrollAnimationInterpolator = new DecelerateInterpolator();
            }
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
    
            if (delayMillis > 0) {
                postDelayed(mCurrentSmoothScrollRunnable, delayMillis);
            } else {
                post(mCurrentSmoothScrollRunnable);
            }
        }else if(mIsToReset){
            onReset();
            mIsToReset = false;
        }
    }

    private boolean hasReachedRefreshThreshold() {
        // The check is strictly greater, so a pull exactly at the threshold does not refresh.
        return Math.abs(getMoveDistance()) > getRefreshThreshold(mIsToPullFromTop);
    }
    
    /**
     * @param ev the move event
     * @return the distance along the scroll direction, then the distance across it
     */
    private float[] getDistanceFromInitialMotion(MotionEvent ev) {
        // Measured against mLastMotionX/Y, which onInterceptTouchEvent sets only on ACTION_DOWN,
        // so this is the travel since the finger went down.
        float diff = 0, oppositeDiff = 0;
        float motionX = ev.getX();
        float motionY = ev.getY();
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                diff = motionX - mLastMotionX;
                oppositeDiff = motionY - mLastMotionY;
                break;

            case VERTICAL:
            default:
                diff = motionY - mLastMotionY;
                oppositeDiff = motionX - mLastMotionX;
                break;
        }
        return new float[] {diff, oppositeDiff};
    }
    
    /**
     * Used internally for the moving offset of View while dragging
     * 
     * @return int - The length of offset that the View needs to move along the scroll direction
     */
    protected int getMoveDistance() {
        float initialMotionValue, lastMotionValue;
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                initialMotionValue = mInitialMotionX;
                lastMotionValue = mLastMotionX;
                break;
            case VERTICAL:
            default:
                initialMotionValue = mInitialMotionY;
                lastMotionValue = mLastMotionY;
                break;
        }
        // Initial minus last, divided by the friction: pulling from y=100 down to y=400 gives
        // round(-300 / 2) = -150.
        return Math.round((initialMotionValue - lastMotionValue) / getFriction());
    }

    protected int getPullToRefreshScrollDuration() {
        return SMOOTH_SCROLL_DURATION_MS;
    }

    protected float getFriction() {
        return FRICTION;
    }
    
    protected Orientation getPullToRefreshScrollDirection() {
        return mOrientation;
    }
    

    public void setScrollableDuringRefreshing(boolean scrollable) {
        mScrollableDuringRefreshing = scrollable;
    }
    
    /**
     * Only the flag changes; this neither scrolls nor calls onRefreshing.
     */
    public void setRefreshing(boolean isRefreshing) {
        mIsRefreshing = isRefreshing;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator;
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private boolean mContinueRunning = true;
        /**
         * -1 marks a runnable that has not run yet.
         */
        private long mStartTime = -1;
        private int mCurrentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mInterpolator = mScrollAnimationInterpolator;
            mDuration = duration;
        }

        @Override
        public void run() {

            /**
             * Only set mStartTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (mStartTime == -1) {
                // The first frame only records the start time and does not move the view.
                mStartTime = System.currentTimeMillis();
            } else {

                /**
                 * We do do all calculations in long to reduce software float
                 * calculations. We use 1000 as it gives us good accuracy and
                 * small rounding errors
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                // Clamped to 0..1000. For example, 100 ms into a 200 ms scroll gives 500, which
                // the interpolator reads as 0.5.
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                // At 1000 the default decelerate interpolator returns 1, so mCurrentY equals the
                // target and the loop ends.
                mCurrentY = mScrollFromY - deltaY;
                dragTo(mCurrentY);
            }

            // If we're not at the target Y, keep going...
            if (mContinueRunning && mScrollToY != mCurrentY) {
                ViewCompat.postOnAnimation(RefreshableView.this, this);
            }else if(mIsToReset){
                // The pending reset fires when the animation stops at its target.
                onReset();
                mIsToReset = false;
            }
        }

        public void stop() {
            mContinueRunning = false;
            // A frame that is already posted is removed too, so a stopped runnable never moves the
            // view again.
            removeCallbacks(this);
        }
    }
}
