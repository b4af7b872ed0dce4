// Stand-in for the Android-PullToRefresh library's LoadingLayout: a header that shows the pull state as text.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows only a text label, unlike the library's LoadingLayout, which also animates an icon.
 */
public class LoadingLayout extends FrameLayout {
    private final TextView mLabel;

    public LoadingLayout(Context context) {
        super(context);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        reset();
    }

    public final void pullToRefresh() {
        mLabel.setText("Pull to refresh");
    }

    public final void releaseToRefresh() {
        mLabel.setText("Release to refresh");
    }

    public final void refreshing() {
        mLabel.setText("Refreshing...");
    }

    public final void reset() {
        mLabel.setText("Pull to refresh");
    }
}
