// Stand-in for MPAndroidChart 2.2.x (not served here): only the members the overlay calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private YAxisValueFormatter mFormatter;
    private int mZeroLineColor = Color.GRAY;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /**
     * Without a formatter this gives plain float text, unlike MPAndroidChart's default formatter.
     */
    public String getFormattedLabel(float value) {
        return mFormatter == null ? String.valueOf(value) : mFormatter.getFormattedValue(value, this);
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }
}
