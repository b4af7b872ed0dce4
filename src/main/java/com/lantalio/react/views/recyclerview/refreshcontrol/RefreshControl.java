/*
 * Drives a header row of an icon and a text through its states. onPull switches between the pull
 * and release texts, and refreshing() shows the refreshing text and icon and notifies JS for this
 * view's id. setRefreshComplete shows the success or fail state and passes the result to the
 * listener, and reset() returns to the pull state. Only reset() clears the refreshing flag, so
 * pull updates are ignored from the start of a refresh until reset() runs.
 */
package com.lantalio.react.views.recyclerview.refreshcontrol;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lantalio.react.views.refreshable.RefreshableView;

/**
 * The pull-to-refresh header: an icon and a text that follow the pull (pull, release, refreshing,
 * success, fail). Starting to refresh sends "topRefresh" to JS; JS ends it with refreshComplete.
 */
public class RefreshControl extends LinearLayout {

    private final TextView mText;
    private final SimpleDraweeView mIcon;
    private String mPullContent = "下拉刷新", mReleaseContent = "释放刷新", mRefreshingContent = "正在刷新",
            mSuccessContent = "刷新成功", mFailContent = "刷新失败";
    /**
     * Icon URIs; a null one hides the icon in that state.
     */
    private String mPullIcon, mRefreshingIcon, mSuccessIcon, mFailIcon;
    private boolean mRefreshing;
    private RefreshableView.OnRefreshListener mListener;

    public RefreshControl(ThemedReactContext context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        mIcon = new SimpleDraweeView(context);
        addView(mIcon, new LayoutParams(size, size));
        mText = new TextView(context);
        addView(mText);
        reset();
    }

    public void setPullToRefreshContent(String content) {
        mPullContent = content;
        // While refreshing, the new pull text is stored but not shown, so it does not overwrite
        // the refreshing display.
        if (!mRefreshing) {
            show(mPullContent, mPullIcon);
        }
    }

    public void setReleaseToRefreshContent(String content) {
        mReleaseContent = content;
    }

    public void setRefreshingContent(String content) {
        mRefreshingContent = content;
    }

    public void setRefreshSuccessContent(String content) {
        mSuccessContent = content;
    }

    public void setRefreshFailContent(String content) {
        mFailContent = content;
    }

    public void setPullIcon(String icon) {
        mPullIcon = icon;
    }

    public void setRefreshingIcon(String icon) {
        mRefreshingIcon = icon;
    }

    public void setSuccessIcon(String icon) {
        mSuccessIcon = icon;
    }

    public void setFailIcon(String icon) {
        mFailIcon = icon;
    }

    public void setOnRefreshListener(RefreshableView.OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * progress 1 or more means releasing now refreshes.
     */
    public void onPull(float progress) {
        if (!mRefreshing) {
            // For example, a progress of 0.6 shows the pull text and 1.2 shows the release text;
            // both use the pull icon.
            show(progress >= 1 ? mReleaseContent : mPullContent, mPullIcon);
        }
    }

    public void refreshing() {
        // Repeated calls send no second event.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        show(mRefreshingContent, mRefreshingIcon);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "topRefresh", Arguments.createMap());
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshComplete(boolean success) {
        // A completion with no refresh running is dropped, and the listener is not called.
        if (!mRefreshing) {
            return;
        }
        show(success ? mSuccessContent : mFailContent, success ? mSuccessIcon : mFailIcon);
        if (mListener != null) {
            mListener.onRefreshComplete(success);
        }
    }

    public void reset() {
        mRefreshing = false;
        show(mPullContent, mPullIcon);
    }

    private void show(String text, String icon) {
        mText.setText(text);
        // setImageURI is skipped for null, which leaves the old image in place, but the icon is
        // hidden in that case.
        if (icon != null) {
            mIcon.setImageURI(icon);
        }
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
    }
}
