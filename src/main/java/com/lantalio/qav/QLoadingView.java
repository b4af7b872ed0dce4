/*
 * A FrameLayout that holds a LoadingView pinned to its bottom edge and keeps it hidden until it is
 * started. The constructor hides the LoadingView's own text, moves its camel image and marquee
 * background to bottom center, and adds the LoadingView as invisible. startLoadingViewShow makes
 * it visible and sets its two speed-up times once, and isLoadingViewShown lets QLoadingViewManager
 * start it only one time.
 */
package com.lantalio.qav;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;
import com.lantalio.framework.view.LoadingView;
import com.lantalio.framework.view.MarqueeView;

/**
 * loading动画
 */
public class QLoadingView extends FrameLayout {
    private LoadingView lvLoading;

    public QLoadingView(Context context) {
        super(context);
        lvLoading = new LoadingView(context, null);
        // The LoadingView's text slot is given a TextView that is GONE, so no loading text is
        // shown.
        lvLoading.setTvLoadingText(goneTextView(context));

        //设置骆驼
        ImageView ivCamel = (ImageView) lvLoading
                .findViewById(com.vallalia.flight.csugc.R.id.pub_fw_loading_view_camel);
        FrameLayout.LayoutParams pLoadingCamel = (FrameLayout.LayoutParams)ivCamel.getLayoutParams();
        if (pLoadingCamel != null) {
            pLoadingCamel.topMargin = 0;
            // The negative margin places the camel image 15 dp below the bottom edge of its
            // container.
            pLoadingCamel.bottomMargin = (int) PixelUtil.toPixelFromDIP(-15f);
            pLoadingCamel.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            ivCamel.setLayoutParams(pLoadingCamel);
        }

        //设置背景
        MarqueeView ivLoadingBg = (MarqueeView)lvLoading
                .findViewById(com.vallalia.flight.csugc.R.id.marquee_view);
        FrameLayout.LayoutParams pLoadingBg = (FrameLayout.LayoutParams)ivLoadingBg.getLayoutParams();
        if (pLoadingBg != null) {
            pLoadingBg.topMargin = 0;
            pLoadingBg.bottomMargin = (int) PixelUtil.toPixelFromDIP(5f);
            pLoadingBg.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            ivLoadingBg.setLayoutParams(pLoadingBg);
        }

        // Stays invisible until startLoadingViewShow, which isLoadingViewShown depends on.
        lvLoading.setVisibility(INVISIBLE); //初始为隐藏
        addView(lvLoading, createLoadingLayoutParams());
    }

    private FrameLayout.LayoutParams createLoadingLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Full width, content height, bottom gravity and a 5 dp margin above the bottom edge.
        lp.bottomMargin = (int)PixelUtil.toPixelFromDIP(5f);
        return lp;
    }

    /**
     * LoadingView里面的文字另外定制，使其隐藏
     */
    public TextView goneTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setVisibility(GONE);
        return textView;
    }

    public boolean isLoadingViewShown() {
        return lvLoading.getVisibility() == VISIBLE;
    }

    public void startLoadingViewShow(int step1time, int step2time){
        // Calls made while already visible do nothing, so the speed-up times are set only once.
        if (lvLoading.getVisibility() != VISIBLE) {
            lvLoading.setVisibility(VISIBLE);
            lvLoading.setTimeToRunfast(step1time);
            // The second time adds up both steps: with 3000 and 3000 the speed-ups happen at 3000
            // ms and 6000 ms.
            lvLoading.setTimeToRunVeryfast(step1time + step2time);
        }
    }
}
