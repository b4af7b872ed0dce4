/*
 * qav.look request carrying a point x, y and a width and height, serialized by Gson.
 */
package com.lantalio.qavpm.bridge.module.js;

import com.lantalio.qavpm.bridge.Interface;

/**
 * JS BRIDGE REQUEST  JsRequestLayout
 */
@Interface("qav.look")
public class JsRequestLayout extends JsRequestData{

    public int x;
    public int y;

    public double width;
    public double height;

}
