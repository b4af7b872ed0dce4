package com.lantalio.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ground under the running camel: stripes that scroll to the left at the set speed while the
 * view is shown.
 */
public class MarqueeView extends View {

    private static final float STRIPE = 24f;

    private final Paint mPaint = new Paint();

    private float mSpeed;

    private float mOffset;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0xc8, 0xa0, 0x5a));
    }

    /**
     * @param speed pixels per frame
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        invalidate();
    }

    public float getSpeed() {
        return mSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        for (float x = -mOffset; x < getWidth(); x += STRIPE * 2) {
            canvas.drawRect(x, height / 2, x + STRIPE, height, mPaint);
        }
        if (mSpeed > 0 && isShown()) {
            mOffset = (mOffset + mSpeed) % (STRIPE * 2);
            postInvalidateOnAnimation();
        }
    }
}
