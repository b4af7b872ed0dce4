// Stand-in for the LoadingDrawable library (no artifact served): the drawable and its swap renderer.
package com.loadingdrawable.render.circle.jump;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.loadingdrawable.render.LoadingRenderer;

/**
 * A row of rings; a filled ball swaps places with each ring in turn, jumping over it.
 */
public class SwapLoadingRenderer extends LoadingRenderer {
    private static final int BALL_COUNT = 5;
    private static final long DURATION = 6000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private final float mStroke;
    private int mSwapIndex;
    private float mSwapProgress;

    public SwapLoadingRenderer(Context context) {
        super(context, DURATION);
        mRadius = 4f * mDensity;
        mGap = 4f * mDensity;
        mStroke = 1.5f * mDensity;
        mPaint.setColor(0xFF39A9F9);
    }

    @Override
    protected void computeRender(float progress) {
        float step = progress * (BALL_COUNT - 1);
        mSwapIndex = Math.min((int) step, BALL_COUNT - 2);
        mSwapProgress = step - mSwapIndex;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds) {
        float pitch = 2 * mRadius + mGap;
        float startX = bounds.centerX() - pitch * (BALL_COUNT - 1) / 2f;
        float cy = bounds.centerY();
        mPaint.setStrokeWidth(mStroke);
        for (int i = 0; i < BALL_COUNT; i++) {
            if (i == mSwapIndex || i == mSwapIndex + 1) {
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(startX + pitch * i, cy, mRadius, mPaint);
        }
        double angle = Math.PI * mSwapProgress;
        float midX = startX + pitch * (mSwapIndex + 0.5f);
        float dx = (float) (Math.cos(angle) * pitch / 2);
        float dy = (float) (Math.sin(angle) * pitch / 2);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(midX - dx, cy - dy, mRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(midX + dx, cy + dy, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public float getWidth() {
        return BALL_COUNT * 2 * mRadius + (BALL_COUNT - 1) * mGap + 2 * mStroke;
    }

    @Override
    public float getHeight() {
        return 2 * mRadius + 2 * mGap + mRadius * 2 + 2 * mStroke;
    }
}
