// Stand-in for MPAndroidChart 2.2.x (not served here): only the members the overlay calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws the given line data sets over a value grid, with the y labels of both axes and the x labels. It takes
 * no touch and draws no description or grid background.
 */
public class LineChart extends View {
    private static final int Y_LABELS = 5;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private float mPhaseX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored: this stub takes no touch at all, while MPAndroidChart's chart handles highlighting,
     * dragging and zooming when touch is on.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * The listener is dropped and never called; in MPAndroidChart it is told when a value is
     * tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    /**
     * Ignored: no description text is drawn, while MPAndroidChart draws it in a corner of the
     * chart.
     */
    public void setDescription(String description) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * No grid background is ever drawn here; MPAndroidChart fills one behind the grid when this is
     * on.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored: MPAndroidChart draws this text under the no-data text, but here only the no-data
     * text shows.
     */
    public void setNoDataTextDescription(String text) {
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The legend's settings are kept but never drawn, while MPAndroidChart draws a legend of the
     * data sets' labels and colors.
     */
    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /**
     * Reveals the lines from left to right.
     */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(option));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null || mData.getDataSetCount() == 0) {
            mPaint.setColor(0xFF8C8C8C);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float max = 0f, min = 0f;
        int count = mData.getXVals() == null ? 0 : mData.getXVals().size();
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : ((LineDataSet) set).getEntries()) {
                max = Math.max(max, e.getVal());
                min = Math.min(min, e.getVal());
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        if (max == min) {
            max = min + 1f;
        }
        mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float labelWidth = mPaint.measureText(mAxisLeft.getFormattedLabel(max)) + dp(6);
        float textHeight = mPaint.getFontSpacing();
        float left = mAxisLeft.isEnabled() ? labelWidth : dp(4);
        float right = getWidth() - (mAxisRight.isEnabled() ? labelWidth : dp(4));
        float top = textHeight / 2;
        float bottom = getHeight() - (mXAxis.isEnabled() ? textHeight + dp(4) : dp(4));

        for (int i = 0; i <= Y_LABELS; i++) {
            float value = min + (max - min) * i / Y_LABELS;
            float y = bottom - (bottom - top) * i / Y_LABELS;
            line(canvas, i == 0 && min < 0 ? mAxisLeft.getZeroLineColor() : mAxisLeft.getGridColor(), 1, left, y, right, y);
            yLabel(canvas, mAxisLeft, value, left - dp(3), y, Paint.Align.RIGHT);
            yLabel(canvas, mAxisRight, value, right + dp(3), y, Paint.Align.LEFT);
        }
        line(canvas, mAxisLeft.getAxisLineColor(), 1, left, top, left, bottom);
        line(canvas, mAxisRight.getAxisLineColor(), 1, right, top, right, bottom);
        line(canvas, mXAxis.getAxisLineColor(), 1, left, bottom, right, bottom);

        float step = count > 1 ? (right - left) / (count - 1) : 0;
        if (mXAxis.isEnabled() && mData.getXVals() != null) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            List<String> xVals = mData.getXVals();
            for (int i = 0; i < xVals.size(); i += mXAxis.getLabelsToSkip() + 1) {
                Paint.Align align = Paint.Align.CENTER;
                if (mXAxis.isAvoidFirstLastClippingEnabled() && i == 0) {
                    align = Paint.Align.LEFT;
                } else if (mXAxis.isAvoidFirstLastClippingEnabled() && i == xVals.size() - 1) {
                    align = Paint.Align.RIGHT;
                }
                mPaint.setTextAlign(align);
                canvas.drawText(xVals.get(i), left + step * i, getHeight() - dp(2), mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet iSet : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) iSet;
            mPath.reset();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                if (e.getXIndex() > mPhaseX * (count - 1)) {
                    break;
                }
                float x = left + step * e.getXIndex();
                float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
                if (first) {
                    mPath.moveTo(x, y);
                    first = false;
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void line(Canvas canvas, int color, float width, float x1, float y1, float x2, float y2) {
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private void yLabel(Canvas canvas, YAxis axis, float value, float x, float y, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(align);
        canvas.drawText(axis.getFormattedLabel(value), x, y + mPaint.getTextSize() / 3, mPaint);
    }
}
