/*
 * Heat reply grouped by page key; each item has key, pos and text strings, pv and uv counts, and
 * pvHeat and uvHeat doubles.
 */
package com.lantalio.qavpm.model.response;

import java.io.Serializable;
import java.util.List;

public class HeatMapResponse extends BaseResponse<HeatMapResponse.HeatMapData> {
    public static class HeatMapData implements Serializable {
        public List<Heat> heats;

        public static class Heat {
            public String pageKey;
            public List<Item> items;

            public static class Item {
                public String key;
                public String pos;
                public String text;
                public int pv;
                public int uv;
                public double pvHeat;
                public double uvHeat;
            }
        }
    }
}
