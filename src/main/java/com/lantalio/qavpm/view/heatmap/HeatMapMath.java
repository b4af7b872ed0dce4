/*
 * Drops view rectangles that are both larger than half the screen and sparsely hit, before the
 * heat-map bitmap is drawn.
 */
package com.lantalio.qavpm.view.heatmap;

import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.GroovyArrays;

import java.util.List;

public class HeatMapMath {
    /**
     * Threshold on pv per pixel of area; a ratio below it counts as sparse.
     */
    public static final double SPGR = 0.001;

    /**
     * Keeps each entry for which filter returns false; termination returns false for every entry.
     */
    public static List<DrawViewData> filterByRect(List<DrawViewData> dataSource, final int screenWidth, final int screenHeight) {
        return GroovyArrays.grep(
                dataSource,
                new GroovyArrays.ArrayFilter<DrawViewData>() {
                    @Override
                    public boolean grep(DrawViewData data) {
                        boolean filter = filter(data.drawable.width() * data.drawable.height(), data.pv, screenWidth, screenHeight);
                        if (filter) {
                            Timber.d("过滤掉(%s)", data.toString());
                        }
                        return !filter;
                    }

                    @Override
                    public boolean termination(DrawViewData data) {
                        return false;
                    }
                });
    }

    /**
     * Returns true, meaning the entry is dropped, only when both checks hold. On a 1080x1920
     * screen (half = 1,036,800), a 1080x1200 rect (area 1,296,000) with pv 1000 gives a ratio of
     * about 0.00077 and is dropped, while the same rect with pv 2000 (about 0.00154) is kept.
     */
    public static boolean filter(int area, int count, int screenWidth, int screenHeight) {
        double ratio = count / (double) area;
        Timber.d("area(%d) count(%d) ratio(%s)", area, count, ratio);
        boolean spgrCheck = ratio < SPGR;
        boolean areaCheck = area > (screenWidth * screenHeight) / 2;
        return spgrCheck && areaCheck;
    }
}
