// Stand-in for the Android-PullToRefresh library's PullToRefreshListView: while refreshing, a loading view at the top of the list replaces the pulled header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Ignores the current mode: onRefreshing and onReset only swap the header and its top loading
 * view, whereas the library's list also handles the footer when refreshing from the end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final LoadingLayout mHeaderLoadingView;

    public PullToRefreshListView(Context context) {
        super(context);
        FrameLayout frame = new FrameLayout(context);
        mHeaderLoadingView = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        mHeaderLoadingView.setVisibility(View.GONE);
        frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRefreshableView.addHeaderView(frame, null, false);
    }

    protected LoadingLayout getmHeaderLoadingView() {
        return mHeaderLoadingView;
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = mRefreshableView.getChildAt(0);
        return mRefreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(false);
        getHeaderLayout().setVisibility(View.INVISIBLE);
        mHeaderLoadingView.setVisibility(View.VISIBLE);
        mHeaderLoadingView.refreshing();
        setHeaderScroll(0);
        if (doScroll) {
            mRefreshableView.setSelection(0);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        getHeaderLayout().setVisibility(View.VISIBLE);
        mHeaderLoadingView.reset();
        mHeaderLoadingView.setVisibility(View.GONE);
    }
}
