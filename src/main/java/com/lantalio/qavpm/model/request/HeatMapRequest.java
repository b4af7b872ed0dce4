/*
 * Asks for heat data by page: each PageKey lists items, and each item has key, text and pos
 * strings.
 */
package com.lantalio.qavpm.model.request;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class HeatMapRequest extends BaseRequest<HeatMapRequest.HeatMapData> {

    /**
     * Serializes the whole request, common parameters included, with a new Gson instance on each
     * call.
     */
    public String dump() {
        return new Gson().toJson(this);
    }

    public static class HeatMapData implements Serializable {
        public List<PageKey> pageKeys;
    }

    public static class PageKey implements Serializable {
        public String key;
        public List<Item> items;

        public static class Item implements Serializable {
            public String key;
            public String text;
            public String pos;
        }
    }
}
