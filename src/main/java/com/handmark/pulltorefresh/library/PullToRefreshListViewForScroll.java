/*
 * Keeps the parent list's pull-to-refresh header invisible and replays each header state change
 * onto a separate loading layout built at construction. Each state callback first lets the parent
 * run. Then, while hideHeader is true, it forwards the state to that layout and hides the parent's
 * header again, so the visibility set by the parent is overridden.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.lantalio.framework.R;

/**
 * 注意：
 * 1、实际没有添加自己的Header进来
 * 2、与PullToRefreshListView区别：
 * 隐藏掉实际刷新Header，通过createLoadingLayout()方法重新构造LoadingLayout
 * 代理LoadingLayout中实现刷新代码，
 * 如果需要其他方式显示刷新界面，例如：修改按钮状态为刷新中，直接在对应方法中添加代码即可。
 * 
 */
public class PullToRefreshListViewForScroll extends PullToRefreshListView
{
	/**
	 * Receives the refreshing, reset, pull and release calls. It must be non-null while hideHeader
	 * is true, because each callback dereferences it.
	 */
	private LoadingLayout mReflectLayout;
	private LoadingLayout mSuperLayout;
	/**
	 * Only gates the per-callback work. The hiding done in init applies either way.
	 */
	private boolean hideHeader = true;

	public void setHideHeader(boolean hideHeader)
	{
		this.hideHeader = hideHeader;
	}

	public PullToRefreshListViewForScroll(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public LoadingLayout getmReflectLayout()
	{
		return mReflectLayout;
	}

	public void setmReflectLayout(LoadingLayout mReflectLayout)
	{
		this.mReflectLayout = mReflectLayout;
	}

	/**
	 * Runs after the parent constructor, so the parent's header loading view already exists. The
	 * new layout is built for pull-from-start with attributes from the pub_fw_PullToRefresh
	 * styleable.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.pub_fw_PullToRefresh, defStyle, 0);
		mReflectLayout = createLoadingLayout(context,
				PullToRefreshBase.Mode.PULL_FROM_START, attributes);
		mSuperLayout = getmHeaderLoadingView();
		mSuperLayout.setVisibility(View.GONE);
		getHeaderLayout().setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onRefreshing(boolean doScroll)
	{
		// The parent runs first, and the lines below then override the visibility it leaves.
		super.onRefreshing(doScroll);
		if (hideHeader)
		{
			mReflectLayout.setVisibility(View.VISIBLE);
			getHeaderLayout().setVisibility(View.INVISIBLE);
			mSuperLayout.setVisibility(View.INVISIBLE);
			mReflectLayout.refreshing();
		}
	}

	@Override
	protected void onReset()
	{
		super.onReset();
		if (hideHeader)
		{
			mReflectLayout.reset();
			mReflectLayout.setVisibility(View.INVISIBLE);
			getHeaderLayout().setVisibility(View.INVISIBLE);
			mSuperLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPullToRefresh()
	{
		super.onPullToRefresh();
		if (hideHeader)
		{
			mReflectLayout.pullToRefresh();
			mReflectLayout.setVisibility(View.VISIBLE);
			getHeaderLayout().setVisibility(View.INVISIBLE);
			mSuperLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setHeaderScroll(int y)
	{
		super.setHeaderScroll(y);
		if (hideHeader)
		{
			// 滚动过程中保持原Header隐藏
			getHeaderLayout().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onReleaseToRefresh()
	{
		super.onReleaseToRefresh();
		if (hideHeader)
		{
			mReflectLayout.setVisibility(View.VISIBLE);
			mReflectLayout.releaseToRefresh();
			getHeaderLayout().setVisibility(View.INVISIBLE);
			mSuperLayout.setVisibility(View.GONE);
		}
	}

}
