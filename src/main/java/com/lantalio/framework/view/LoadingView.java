/*
 * Compound view that inflates the loading layout, drives its MarqueeView and shows a text label at
 * the top centre. The marquee starts at SPEED_NORMAL. setTimeToRunfast and setTimeToRunVeryfast
 * post runnables on the view that raise the speed later, and each call first cancels the pending
 * runnable of its own kind.
 */
package com.lantalio.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantalio.framework.R;

/**
 * The loading animation: a camel runs over a scrolling marquee, faster after the set times, with
 * a loading label above.
 */
public class LoadingView extends FrameLayout {

    public static final float SPEED_NORMAL = 2f;
    public static final float SPEED_FAST = 5f;
    public static final float SPEED_VERY_FAST = 10f;

    private final MarqueeView mMarquee;

    private TextView mTvLoadingText;

    /**
     * Kept as fields so that removeCallbacks can find the same instance that was posted.
     */
    private final Runnable mRunFast = new Runnable() {
        @Override
        public void run() {
            mMarquee.setSpeed(SPEED_FAST);
        }
    };

    private final Runnable mRunVeryFast = new Runnable() {
        @Override
        public void run() {
            mMarquee.setSpeed(SPEED_VERY_FAST);
        }
    };

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pub_fw_loading_view, this, true);
        mMarquee = (MarqueeView) findViewById(R.id.marquee_view);
        mMarquee.setSpeed(SPEED_NORMAL);
        TextView label = new TextView(context);
        label.setText("Loading…");
        setTvLoadingText(label);
    }

    /**
     * Puts the given label in place of the current one.
     */
    public void setTvLoadingText(TextView textView) {
        // The old label is removed before the new one is added, so repeated calls do not stack
        // labels.
        if (mTvLoadingText != null) {
            removeView(mTvLoadingText);
        }
        mTvLoadingText = textView;
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * @param time ms from now
     */
    public void setTimeToRunfast(int time) {
        // Rescheduling cancels the earlier post: calling with 3000 and then with 1000 speeds up
        // once, after 1000 ms. When both runnables are pending, the one that runs last sets the
        // final speed.
        removeCallbacks(mRunFast);
        postDelayed(mRunFast, time);
    }

    public void setTimeToRunVeryfast(int time) {
        removeCallbacks(mRunVeryFast);
        postDelayed(mRunVeryFast, time);
    }
}
