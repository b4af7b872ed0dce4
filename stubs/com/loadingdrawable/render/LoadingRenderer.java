// Stand-in for the LoadingDrawable library (no artifact served): the drawable and its swap renderer.
package com.loadingdrawable.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

/**
 * Runs a repeating animation and draws its current frame.
 */
public abstract class LoadingRenderer {
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private Runnable mCallback;
    protected final float mDensity;

    protected LoadingRenderer(Context context, long duration) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                computeRender((Float) animation.getAnimatedValue());
                if (mCallback != null) {
                    mCallback.run();
                }
            }
        });
    }

    protected abstract void computeRender(float progress);

    public abstract void draw(Canvas canvas, Rect bounds);

    public abstract void setAlpha(int alpha);

    public abstract void setColorFilter(ColorFilter colorFilter);

    public abstract float getWidth();

    public abstract float getHeight();

    public void setCallback(Runnable callback) {
        mCallback = callback;
    }

    public void start() {
        mAnimator.start();
    }

    public void stop() {
        mAnimator.cancel();
        computeRender(0f);
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
