/*
 * Adds pull-to-refresh and load-more to a React Native RecyclerViewBackedScrollView. addView picks
 * children out by type: a RefreshControl becomes the header, and the list becomes the scrolled
 * content. The load-more footer is a LoadControl found on each query inside the view of the last
 * adapter item. The RefreshableView callbacks overridden here (onDrag, onRefreshing, onReset and
 * the scroll-end hooks) pass state to these controls and turn it into scroll moves. The
 * isToPullFromTop and isToPullFromBottom checks test the list's first and last visible children to
 * see whether an edge is reached. Both controls report completion back through onRefreshComplete.
 */
package com.lantalio.react.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.MeasureSpecAssertions;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.recyclerview.RecyclerViewBackedScrollView;
import com.lantalio.react.views.recyclerview.loadcontrol.LoadControl;
import com.lantalio.react.views.recyclerview.refreshcontrol.RefreshControl;
import com.lantalio.react.views.refreshable.RefreshableView;

public class RefreshableRecyclerView extends RefreshableView
{
    /**
     * Set only through setRefreshControl and stays null if no RefreshControl child was added.
     */
    private RefreshControl mRefreshControl;
    /**
     * Cached footer, replaced by getLoadControl on each call, so code calls getLoadControl first
     * and then reads this field.
     */
    private LoadControl mLoadControl;

    private RecyclerViewBackedScrollView mRecyclerView;

    public RefreshableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void addView(View child, int index) {
        // The child is recorded before super.addView, so it is both referenced here and attached
        // as a normal child.
        if (child instanceof RefreshControl)
            setRefreshControl((RefreshControl) child);
        else if (child instanceof RecyclerViewBackedScrollView)
            setRecyclerView((RecyclerViewBackedScrollView) child);
        super.addView(child, index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        // Takes the full size the parent gives, and children are not measured here.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Left empty: this view does not position its children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (super.onInterceptTouchEvent(ev)) {
            // Tells React that a native gesture took over the touch, so JS touch handling for it
            // stops.
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
            return true;
        }
        return false;
    }

    @Override
    public void onDrag(float progress, boolean fromTop) {
        // Only drags from the top update the header, and bottom drags change nothing here.
        if (fromTop)
            mRefreshControl.onPull(progress);
    }

    @Override
    public void onRefreshing(boolean refresh, boolean fromTop) {
        // A header refresh from the top takes precedence. With refresh set, scrolling to minus the
        // header height shows the header fully: a 120 px header puts the scroll at -120.
        if (mRefreshControl != null && fromTop) {
            mRefreshControl.refreshing();
            if (refresh)
                smoothScrollTo(-mRefreshControl.getHeight());
        } else if (getLoadControl() != null) {
            mLoadControl.loading();
            if (refresh)
                smoothScrollTo(0);
        }
    }

    @Override
    public void onReset() {
        if (mRefreshControl != null) {
            // If the header was showing a refresh, the list content is scrolled back before the
            // header resets.
            if (mRefreshControl.isRefreshing())
                resetRecyclerScrollOffset();
            mRefreshControl.reset();
        }
        if (getLoadControl() != null)
            mLoadControl.reset();
    }

    @Override
    public void onContentToStartScrollDuringRefreshing() {
        dragTo(0);
    }

    @Override
    public void onContentToEndScrollDuringRefreshing() { //RecylerView fling 使ctl显示，则不允许回弹
        // Holds the header in view after a fling that ends during a refresh, by dragging back to
        // minus its height.
        if (isToPullFromTop() && mRefreshControl.isRefreshing())
            dragTo(-getRefreshThreshold(true));
    }

    @Override
    public boolean isRefreshable() {
        // Calling getLoadControl here may also replace the cached footer.
        return mRefreshControl != null || getLoadControl() != null;
    }

    @Override
    public boolean isToPullFromTop() {
        RecyclerView.Adapter adapter = getRecyclerView().getAdapter();
        // True only when the list is non-empty, a header exists, adapter position 0 is the first
        // visible child, and that child's top has not moved above the list's top.
        return adapter != null
        && adapter.getItemCount() != 0
        && mRefreshControl != null
        && getIndexForFirstVisibleItem() == 0
        && getRecyclerView().getChildAt(0).getTop() >= getRecyclerView().getTop();
    }

    @Override
    public boolean isToPullFromBottom() {
        boolean fromBottom = false;
        RecyclerView.Adapter adapter = getRecyclerView().getAdapter();
        if (adapter != null && adapter.getItemCount() != 0 && getLoadControl() != null) {
            // Handle case when last item is visible
            int lastItemPosition = getRecyclerView().getDataSourceSize() - 1;
            int lastVisibleItemPosition = getIndexForLastVisibleItem();
            View rView = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
            // The footer check needs the last data position visible and the last child's bottom no
            // lower than the list's bottom.
            fromBottom = lastVisibleItemPosition == lastItemPosition && rView.getBottom() <= getRecyclerView().getBottom();
        }
        return fromBottom;
    }

    private void resetRecyclerScrollOffset() {
        // 把RecycleView内容滚动到顶部，完成下拉刷新
        int scrollX = mRecyclerView.computeHorizontalScrollOffset();
        int scrollY = mRecyclerView.computeVerticalScrollOffset();
        // The threshold is added along the scroll direction only when the content is already
        // scrolled. With scrollY 300 and a 120 px header this gives smoothScrollBy(-scrollX,
        // -420). When the offset is 0, the call passes false and the threshold is 0.
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                scrollX += getRefreshThreshold(scrollX > 0);
                break;

            case VERTICAL:
                scrollY += getRefreshThreshold(scrollY > 0);
                break;

            default:
                break;
        }
        mRecyclerView.smoothScrollBy(-scrollX, -scrollY);
    }

    public void startRefreshing() {
        // Does nothing while a refresh is running. The refreshing flag is set first, then
        // onRefreshing(true, true) scrolls to show the header.
        if (!isRefreshing()) {
            setRefreshing(true);
            smoothScrollTo(0);
            onRefreshing(true, true);
        }
    }

    public void startLoading() {
        // After scrolling to the bottom, onRefreshing(true, false) takes its footer branch, which,
        // if a footer is found, marks it loading and scrolls the container back to 0.
        if (!isRefreshing()) {
            setRefreshing(true);
            smoothScrollTo(getMeasuredHeight());
            onRefreshing(true, false);
        }
    }

    @Override
    public int getOffsetOfRefreshing() {
        // Returns minus the header's size only while the container is scrolled into negative
        // space, where the header shows. Otherwise it returns 0, and any direction other than
        // horizontal is handled as vertical.
        int offset = 0;
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                if (getScrollX() < 0) {
                    offset = -mRefreshControl.getMeasuredWidth();
                }
                break;
            default:
            case VERTICAL:
                if (getScrollY() < 0) {
                    offset = -mRefreshControl.getMeasuredHeight();
                }
                break;
        }
        return offset;
    }

    /**
     * The footer is looked up afresh inside the view of the last adapter item. When the found
     * control differs from the cached one, setLoadControl replaces the cache, possibly with null.
     * With no adapter or no items, this returns null and leaves the cache as it was.
     */
    protected View getLoadControl() {
        View lastView;
        RecyclerView.Adapter adapter = getRecyclerView().getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            lastView = null;
        } else {
            int lastPosition = getRecyclerView().getAdapter().getItemCount() - 1;
            lastView = getRecyclerView().getChildAtFromAdapter(lastPosition);

            LoadControl lctl = getInsideLoadControl(lastView);
            if (mLoadControl != lctl) {
                setLoadControl(lctl);
            }
            lastView = mLoadControl;
        }
        return lastView;
    }
    private LoadControl getInsideLoadControl(View lastView){
        // Depth-first search: the view itself, then its first child, then each child in order
        // through recursion, stopping at the first match. Null input gives null.
        LoadControl lctl = lastView == null ? null :
        lastView instanceof LoadControl ? (LoadControl) lastView :
            lastView instanceof ViewGroup ? ((ViewGroup) lastView).getChildAt(0) instanceof LoadControl ? (LoadControl) ((ViewGroup) lastView).getChildAt(0) : null : null;
        if (lctl == null && lastView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) lastView).getChildCount(); ++i) {
                View childAt = ((ViewGroup) lastView).getChildAt(i);
                lctl = getInsideLoadControl(childAt);
                if (lctl != null) {
                    break;
                }
            }
        }
        return lctl;
    }
    /**
     * Size along the scroll direction: width for horizontal, height for vertical, 0 otherwise.
     */
    protected int getFooterOrHeaderSize(View header) {
        int size = 0;
        switch (getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                size = header.getMeasuredWidth();
                break;
            case VERTICAL:
                size = header.getMeasuredHeight();
                break;
            default:
                break;
        }
        return size;
    }

    private int getIndexForFirstVisibleItem() {
        View firstVisibleChild = mRecyclerView.getChildAt(0);
        // Returns -1 when the list has no children.
        return firstVisibleChild != null ? mRecyclerView.getChildAdapterPosition(firstVisibleChild) : -1;
    }

    private int getIndexForLastVisibleItem() {
        int count = mRecyclerView.getChildCount();
        View lastChild = mRecyclerView.getChildAt(count - 1);
        // Returns -1 when the list has no children, since getChildAt(-1) then yields null.
        return lastChild != null ? mRecyclerView.getChildAdapterPosition(lastChild)
            : -1;
    }

    @Override
    public int getRefreshThreshold(boolean fromTop) {
        int threshold = 0;
        // Only a top pull has a threshold, equal to the header's size, and a bottom pull always
        // gets 0.
        if (fromTop)
            threshold = getFooterOrHeaderSize(mRefreshControl);
        return threshold;
    }

    public void setRecyclerView(RecyclerViewBackedScrollView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling comes to rest, the header is held open again if a refresh is
                    // still running.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        onContentToEndScrollDuringRefreshing();
                }
            }
        );
    }
    public RecyclerViewBackedScrollView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshControl(RefreshControl refreshControl) {
        mRefreshControl = refreshControl;
        // Each layout moves the header so it keeps its height but ends at y = 0: bounds 0 to 120
        // become -120 to 0.
        mRefreshControl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keep the refresh control placed above the content
                mRefreshControl.layout(left, top - bottom, right, 0);
            }
        });
        mRefreshControl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefreshComplete(boolean success) {
                // The success flag is ignored, and every completion goes to the container's
                // onRefreshComplete.
                RefreshableRecyclerView.this.onRefreshComplete();
            }
        });
    }

    public void setLoadControl(LoadControl loadControl) {
        mLoadControl = loadControl;
        // Null is accepted and only clears the reference, with no listener attached.
        if (loadControl != null) {
            mLoadControl.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefreshComplete(boolean success) {
                    RefreshableRecyclerView.this.onRefreshComplete();
                }
            });
        }
    }
}
