/*
 * Formats chart Y-axis labels, shortening large values with a "w" suffix for units of 10000.
 * Values of 100000 or more are divided and rounded to a whole number; values from 10000 up keep
 * two decimals.
 */
package com.lantalio.qavpm.formatter;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {
    
    public static final float TEN_THOUSAND   = 10000F;
    public static final float HUNDRED_THOUSAND = 100000F;
    
    private DecimalFormat mFormat;
    
    public MyYAxisValueFormatter() {
        mFormat = new DecimalFormat("##,###,###,##0.##");
    }
    
    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return format(value);
    }
    
    private String format(float value) {
        // For example, 123456 becomes 12.3456, which rounds to 12, giving "12w"; 12345 becomes
        // "1.23w"; and 999 stays "999". Negative values are never shortened.
        return value >= HUNDRED_THOUSAND ?
                mFormat.format(Math.round(value/TEN_THOUSAND)) + "w" :
                value >= TEN_THOUSAND ?
                        mFormat.format(value/TEN_THOUSAND) + "w" :
                        mFormat.format(value);
    }
    
}
