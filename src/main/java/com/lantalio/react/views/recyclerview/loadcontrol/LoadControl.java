/*
 * Keeps a footer row whose text, and an icon hidden when idle, follow two flags: no-more and
 * loading. A load starts in loading(), and setLoadComplete hands its result to the listener. The
 * load ends only when reset() clears the loading flag and redraws the idle text. The icon is 24
 * density-independent pixels square.
 */
package com.lantalio.react.views.recyclerview.loadcontrol;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.image.ImageLoadEvent;
import com.lantalio.react.views.refreshable.RefreshableView;

/**
 * The load-more footer: a notice, then a loading icon and text while loading, or the no-more
 * text. Starting to load sends "topLoad" (JS onLoad); JS ends it with loadComplete.
 */
public class LoadControl extends LinearLayout {

    private final TextView mText;
    private final SimpleDraweeView mIcon;
    private String mNoticeContent = "上拉加载更多", mLoadingContent = "正在加载", mNoMoreContent = "没有更多了";
    private boolean mNoMore;
    private boolean mLoading;
    private RefreshableView.OnRefreshListener mListener;

    public LoadControl(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        mIcon = new SimpleDraweeView(context);
        mIcon.setVisibility(GONE);
        addView(mIcon, new LayoutParams(size, size));
        mText = new TextView(context);
        addView(mText);
        reset();
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        showIdle();
    }

    public void setNoticeContent(String content) {
        mNoticeContent = content;
        showIdle();
    }

    public void setLoadingContent(String content) {
        mLoadingContent = content;
    }

    public void setLoadingIcon(String url) {
        mIcon.setImageURI(url);
    }

    public void setNoMoreContent(String content) {
        mNoMoreContent = content;
        showIdle();
    }

    public void setOnRefreshListener(RefreshableView.OnRefreshListener listener) {
        mListener = listener;
    }

    public void loading() {
        // A second call while loading does nothing, so JS gets one event per load until reset()
        // runs.
        if (mLoading) {
            return;
        }
        if (mNoMore) {
            // A refused load ends at once, leaving the list as it was.
            if (mListener != null) {
                mListener.onRefreshComplete(false);
            }
            return;
        }
        // The flag is set first, so showIdle() calls made during the load leave the loading text
        // in place.
        mLoading = true;
        mText.setText(mLoadingContent);
        // The event sent next uses the ON_LOAD event name of the image load event and goes to JS
        // under this view's id with an empty map.
        mIcon.setVisibility(VISIBLE);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD), Arguments.createMap());
    }

    /**
     * Reaches the listener only during a load and does not clear the flag, so reset() is still
     * needed before the next load.
     */
    public void setLoadComplete(boolean success) {
        if (mLoading && mListener != null) {
            mListener.onRefreshComplete(success);
        }
    }

    public void reset() {
        mLoading = false;
        showIdle();
    }

    private void showIdle() {
        // While loading, changes to the notice or no-more text are stored and appear only after
        // reset().
        if (!mLoading) {
            mIcon.setVisibility(GONE);
            mText.setText(mNoMore ? mNoMoreContent : mNoticeContent);
        }
    }
}
