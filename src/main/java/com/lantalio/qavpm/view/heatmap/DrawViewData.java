/*
 * Holds one heat-map target: the key and position index that identify it, the heat values and
 * counts bound to it, and the rectangle where its heat is drawn. Instances are created from
 * request items through obtain and positioned by one of the setDrawable overloads. They are then
 * passed to merge, which matches them by key and index against the first heat of a response,
 * copies its values in, and returns only those that got non-zero heat.
 */
package com.lantalio.qavpm.view.heatmap;

import android.graphics.Rect;
import android.view.View;

import com.lantalio.qavpm.bridge.module.js.JsDataLayout;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.request.HeatMapRequest;
import com.lantalio.qavpm.model.response.HeatMapResponse;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.window.WindowHelper;

import java.util.List;

public class DrawViewData {

    /**
     * Identifying key; equals and hashCode use it together with idx, so two entries with the same
     * key but different idx are distinct targets.
     */
    public String key;
    public String idx;

    public double pvHeat;
    public double uvHeat;
    public int uv;
    public int pv;

    /**
     * Drawing area in screen coordinates shifted up by the status bar height; each setDrawable
     * call overwrites this same Rect.
     */
    public Rect drawable = new Rect();

    /**
     * Private, so instances are created only by obtain or by the transform inside merge.
     */
    private DrawViewData() {

    }

    /**
     * Copies only the identity (pos into idx, and key); heat values and counts stay 0 until merge
     * binds them.
     */
    public static DrawViewData obtain(HeatMapRequest.PageKey.Item item) {
        DrawViewData data = new DrawViewData();
        data.idx = item.pos;
        data.key = item.key;
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DrawViewData that = (DrawViewData) o;

        // Matching on key and idx is what lets merge find a response item for a source entry
        // through indexOf; idx may be null on both sides.
        if (!key.equals(that.key)) {
            return false;
        }
        return idx != null ? idx.equals(that.idx) : that.idx == null;

    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal entries hash equally.
        int result = key.hashCode();
        result = 31 * result + (idx != null ? idx.hashCode() : 0);
        return result;
    }

    /**
     * 当给View画热力图的时候，设置它可以被绘制的区域
     */
    public void setDrawable(View anchorView) {
        // Example: a view whose visible rect runs from top 300 to bottom 400, with a 72 px status
        // bar, ends up at 228 to 328; left and right are unchanged.
        anchorView.getGlobalVisibleRect(drawable);
        int statusBarHeight = WindowHelper.findStatusBarHeightByView(anchorView);
        drawable.top -= statusBarHeight;
        drawable.bottom -= statusBarHeight;
    }

    public void setDrawable(int dx, int dy, JsDataLayout.JsLocation location) {
        // The location edges are copied as given and then shifted by dx and dy; e.g. top 20 with
        // dy -72 becomes -52.
        drawable.set(location.left, location.top, location.right, location.bottom);
        drawable.offset(dx, dy);
    }

    @Override
    public String toString() {
        return "DrawViewData{" +
                ", key='" + key + '\'' +
                ", idx='" + idx + '\'' +
                ", pvHeat=" + pvHeat +
                ", uvHeat=" + uvHeat +
                (drawable != null ? (", " + drawable.toShortString()) : "") +
                '}';
    }

    public static List<DrawViewData> merge(final List<DrawViewData> dataSource, HeatMapResponse response) {
        // Only the first heat of the response is read; each of its items becomes a detached
        // DrawViewData whose pos is idx, so indexOf can match it by equals.
        final List<DrawViewData> respViewData = GroovyArrays.collect(response.data.heats.get(0).items,
                                                                     new GroovyArrays.ArrayCollectTransform<HeatMapResponse.HeatMapData.Heat.Item, DrawViewData>() {
                                                                         @Override
                                                                         public DrawViewData transform(HeatMapResponse.HeatMapData.Heat.Item data) {
                                                                             DrawViewData transform = new DrawViewData();
                                                                             transform.idx = data.pos;
                                                                             transform.key = data.key;
                                                                             transform.uvHeat = data.uvHeat;
                                                                             transform.pvHeat = data.pvHeat;
                                                                             transform.uv = data.uv;
                                                                             transform.pv = data.pv;
                                                                             return transform;
                                                                         }
                                                                     });
        // The filter runs over dataSource rather than the response, so the result holds the source
        // objects with their drawable rects and leaves out any the response does not cover.
        return GroovyArrays.grep(dataSource, new GroovyArrays.ArrayFilter<DrawViewData>() {
            @Override
            public boolean grep(DrawViewData data) {
                boolean bindSuccess = false;
                // Linear search with equals, so a source entry matches the first response item
                // with the same key and idx.
                int index = respViewData.indexOf(data);
                if (index != -1) {
                    DrawViewData copy = respViewData.get(index);
                    // An item whose pv and uv heat are both exactly 0.0 counts as unbound and is
                    // dropped; pvHeat 0.0 with uvHeat 0.3 still binds, and all four values are
                    // copied.
                    if (copy.pvHeat != 0.0 || copy.uvHeat != 0.0) {
                        bindSuccess = true;
                        // Writes into the source entry in place, so anyone holding dataSource sees
                        // the bound values too.
                        data.pvHeat = copy.pvHeat;
                        data.uvHeat = copy.uvHeat;
                        data.uv = copy.uv;
                        data.pv = copy.pv;
                    } else {
                        Timber.d("bad heat to bind(%s)", data.toString());
                    }

                } else {
                    Timber.d("bad view to bind(%s)", data.toString());
                }
                return bindSuccess;
            }

            @Override
            public boolean termination(DrawViewData data) {

                return false;
            }
        });
    }
}
