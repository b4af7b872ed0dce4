/*
 * Pairs a heat-map data object with a boolean result flag.
 */
package com.lantalio.qavpm.bridge.module.rn;

import com.lantalio.qavpm.bridge.module.js.JsDataHeatMap;

public class ReactNativeDataHeatMap
{
    public JsDataHeatMap data;

    public boolean ret;
}
