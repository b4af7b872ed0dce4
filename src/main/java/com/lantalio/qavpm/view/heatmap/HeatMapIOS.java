/*
 * Renders weighted rectangles into a translucent heat-map bitmap. heatMapWithRect rescales the
 * weights and paints each rectangle as an elliptical falloff into an integer density grid the size
 * of the bounds, keeping the larger value where shapes overlap. It then normalises the grid by its
 * maximum and colours each non-zero cell through colorForValue, which maps an intensity from 0 to
 * 1 onto a ramp from blue through cyan and yellow to red, with alpha rising as the value grows.
 */
package com.lantalio.qavpm.view.heatmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

public class HeatMapIOS {
    /**
     * Below value 0.5 alpha grows as 0.5 * value / kSBAlphaPivotX; from 0.5 up it rises linearly
     * to kSBMaxAlpha at value 1.
     */
    public static final double kSBAlphaPivotX   =                     0.333f;
    public static final double kSBAlphaPivotY   =                     0.5f;
    public static final double kSBMaxAlpha      =                     0.85f;
    public static class ColorForValue{
        public double red;
        public double green;
        public double blue;
        public double alpha;
        /**
         * Channels arrive already scaled to 0..255 and premultiplied by colorForValue; the casts
         * truncate, e.g. 114.9 becomes 114.
         */
        public int toColor(){
            return Color.argb((int)alpha,(int)red,(int)green,(int)blue);
        }
    }
    public static ColorForValue colorForValue(double value) {
        ColorForValue color = new ColorForValue();

        // Values above 1 are clamped; values at or below 0 end as fully transparent black below.
        if (value > 1.0) value = 1;
        if ( value < 0.5 )
            color.alpha =              (0.0f + 0.5f * (value / kSBAlphaPivotX) ); // major change in alpha at lower values
        else
            color.alpha =              (0.5f + (kSBMaxAlpha - 0.5f) * ((value-kSBAlphaPivotX) / (1.0f-kSBAlphaPivotX))); // minor changes at higher values


        // Worked example for 0.3: alpha = 0.5 * 0.3 / 0.333 ≈ 0.45, the second band gives red 0,
        // green 0.4, blue 1, and after scaling alpha ≈ 114.9, blue ≈ 114.9 and green ≈ 46.
        if ( value <= 0) {
            color.red = 0.0f;
            color.green = 0.0f;
            color.blue = 0.0f;
            color.alpha = 0.0f;
        } else if ( value < 0.2 ) {
            color.red = 0;
            color.green = 0;
            color.blue = (0.05 + value) * 4.0f;
        } else if ( value < 0.45 ) {
            color.red = 0;
            color.green = (value-0.2) * 4.0f;
            color.blue = 1.0f;
        } else if ( value < 0.7 ) {                      // green
            color.red = (value-0.45) * 4.0f;
            color.green = 1.0f;
            color.blue = 1.0f - (value - 0.45) * 4.0f;
        } else if ( value < 0.95 ) {
            color.red = 1.0f;
            color.green = 1.0f - (value - 0.7) * 4.0f;
            color.blue = 0;
        } else {
            color.red = Math.max(1.0f - (value - 0.95) * 4.0f, 0.5f);
            color.blue = 0;
            color.green = 0;
        }
        // Alpha becomes 0..255 first, then every colour channel is multiplied by it, so the stored
        // colours are premultiplied by alpha.
        color.alpha *= 255;
        color.blue *= color.alpha;
        color.green *= color.alpha;
        color.red *= color.alpha;
        return color;
    }
    public static Bitmap heatMapWithRect( Rect bounds, Rect points[], double weights[]) {
        double boostPercentage = 1.f;
        double boostPixels = 50.f;
        int width = bounds.width(),height =bounds.height();
        // One density cell and one colour cell per pixel of the bounds, row-major at index y *
        // width + x; cells never coloured stay 0, i.e. fully transparent.
        int density[] = new int[width * height], rgba[] = new int[width * height];
        int point_x[] = new int[points.length], point_y[] = new int[points.length];
        double point_value[] = new double[points.length];
        double max_value = 0;
        int points_num[] = new int[points.length];
        for(int i = 0;i < points.length;i ++){
            Rect rect = points[i];
            Log.d("rect","write rect "+rect.toString());
            // Centres are stored relative to bounds so that they share the grid's origin.
            point_x[i] = rect.centerX() - bounds.left;
            point_y[i] = rect.centerY() - bounds.top;
            point_value[i] = weights[i];
            if(max_value < point_value[i])
                max_value = point_value[i];
        }
        double point_value_percent[] = new double[points.length];

        if (weights != null) {
            // sens is 1% and boostTo 50% of the largest weight, and each weight v maps to (v -
            // sens) * (max - boostTo) / (max - sens) + boostTo; with max 200, 200 stays 200
            // (100%), 20 becomes about 109 (54.5%) and 2 becomes 100 (50%).
            double sens = max_value / 100 * boostPercentage;
            double boostTo = max_value / 100.0f * boostPixels;
            for ( int j = 0; j < points_num.length; j++ ) {
                point_value[j] = ((point_value[j]-sens) * ((max_value -boostTo) / (max_value-sens))) + boostTo;
                point_value_percent[j] = 100 * (point_value[j] / max_value);
            }
        }

        for ( int j = 0; j < points_num.length; j++ ) {
            // Only points with a positive percentage paint anything.
            if (point_value_percent[j] > 0.0f) {
                Rect baseRect = points[j];
                int from_x = baseRect.left - bounds.left,
                        from_y = baseRect.top - bounds.top,
                        to_x = baseRect.right - bounds.left,
                        to_y = baseRect.bottom - bounds.top;
                // The rect edges are shifted by the bounds like the centers, then bounded by 0 and
                // the bitmap size.
                if(from_x < 0){
                    from_x = 0;
                }
                if(from_y < 0){
                    from_y = 0;
                }
                if(to_x > width){
                    to_x = width;
                }
                if(to_y > height){
                    to_y = height;
                }
                // The radii are half the rect size (integer halves) divided by 10; the offsets
                // below are divided by 10 as well, so the ratio, and with it the falloff, equals
                // that of the unscaled values.
                double x1 = baseRect.width()/2,y1 = baseRect.height()/2;
                double innerRadiusX = (x1 );
                double innerRadiusY = (y1);
                innerRadiusX = innerRadiusX/10;
                innerRadiusY = innerRadiusY/10;
                double powX = innerRadiusX * innerRadiusX;
                double powY = innerRadiusY * innerRadiusY;
                for ( int y = from_y; y < to_y; y++ ) {
                    for ( int x = from_x; x < to_x; x++ ) {
                        x1 = x - point_x[j];
                        y1 = y - point_y[j];

                        x1 = x1/10;
                        y1 = y1/10;
                        // elliptic falloff: 1 at the center, 0 on the ellipse border
                        double squaredDistance = x1 * x1 * powY +
                                y1 * y1 * powX;
                        // Example: a 100 x 60 rect gives radii 5 and 3; a pixel 25 px right of the
                        // centre has x1 2.5, and sqrt(6.25 * 9) / 15 = 0.5, so the falloff is 0.5
                        // and a percentage of 80 contributes 40.
                        squaredDistance = 1 - Math.sqrt(squaredDistance) / (innerRadiusY * innerRadiusX);
                        if(squaredDistance < 0)
                            squaredDistance = 0.0f;
                        int d = density[y * width + x];
                        int dTemp = (int)(point_value_percent[j] * squaredDistance);
                        // Overlapping rects keep the larger contribution rather than adding up.
                        int val = Math.max(d,dTemp);
                        density[y * width + x] = val;
                    }
                }
            }
        }

        // The grid maximum normalises each cell to 0..1 before colouring, so the hottest pixel
        // maps to intensity 1.
        int max = density[0];
        for(int i = 1;i < width * height;i ++){
            if(max < density[i])
                max = density[i];
        }
        int pos = 0;
        for(int y = 0;y < height;y ++ ){
            for(int x = 0;x < width;x++){
                if ( density[pos] > 0 ) {
                    double intensity = (float)density[pos] / max;
                    ColorForValue colorFV = colorForValue(intensity);
                    rgba[pos] = colorFV.toColor();
                }
                pos ++ ;
            }
        }
        // ARGB_8888 bitmap the size of bounds, filled row by row from rgba with stride width.
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(rgba,0,width,0,0,width,height);
        return bitmap;
    }
}
