/*
 * Gson target for the heat map reply: an id plus items, each carrying an xpath, an index and a
 * JsLocation.
 */
package com.lantalio.qavpm.bridge.module.js;

import java.io.Serializable;
import java.util.List;

/**
 * Heat map data returned by js
 */
public class JsDataHeatMap extends JsBridgeData<JsDataHeatMap> {

    public String id;
    /**
     * Null when the JSON has no list.
     */
    public List<JsDataHeatMapItem> list;

    @Override
    public String toString() {
        return "JsDataHeatMap{" +
                "id='" + id + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * one list item
     */
    public static class JsDataHeatMapItem implements Serializable {
        public String xpath;
        public String index;
        /**
         * Reuses JsDataLayout's rectangle type, so both replies share one position shape.
         */
        public JsDataLayout.JsLocation pos;
        @Override
        public String toString() {
            return "JsDataHeatMapItem{" +
                    "xpath='" + xpath + '\'' +
                    ", index=" + index +
                    ", pos=" + pos +
                    '}';
        }
    }

}
