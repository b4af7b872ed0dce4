/*
 * Shows a centred animated loading image on a background colour and consumes every touch. The
 * animation starts when the view is built, restarts whenever the view becomes visible, and stops
 * when it is hidden or leaves the window. In the layout editor nothing is built, so the drawable
 * stays null and start and stop do nothing.
 */
package com.lantalio.qavpm.widget.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.loadingdrawable.LoadingDrawable;
import com.loadingdrawable.render.circle.jump.SwapLoadingRenderer;
import com.lantalio.qavpm.R;

public class ProgressView extends FrameLayout {
    private LoadingDrawable   drawable;
    private ImageView ivContent;

    public ProgressView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setBackgroundResource(R.color.atom_qavpm_transparent_white);
            ivContent = new ImageView(context);
            drawable = new LoadingDrawable(new SwapLoadingRenderer(context));
            ivContent.setImageDrawable(drawable);
            // The image wraps its width, fills the height and is centred.
            addView(ivContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Begins animating at once; the isRunning guard makes later start calls from
            // onVisibilityChanged harmless while it already runs.
            start();
        }
    }


    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setBackgroundResource(R.color.atom_qavpm_transparent_white);
            ivContent = new ImageView(context);
            drawable = new LoadingDrawable(new SwapLoadingRenderer(context));
            ivContent.setImageDrawable(drawable);
            addView(ivContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks every event as handled without calling super, so the children never
        // see it and taps do not reach views underneath.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the drawable from animating after the view has left the window.
        stop();
    }

    public void start() {
        if (drawable != null && !drawable.isRunning()) {
            drawable.start();
        }
    }

    public void stop() {
        if (drawable != null && drawable.isRunning()) {
            drawable.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE both fall to default and stop the animation; changedView may be an
        // ancestor, so a hidden parent also stops it.
        switch (visibility) {
            case View.VISIBLE:
                start();
                break;
            default:
                stop();
                break;
        }
    }
}
