/*
 * Heat map request carrying the screen size, the client size and offsets.
 */
package com.lantalio.qavpm.bridge.module.js;

import android.graphics.Rect;

/**
 * JS BRIDGE REQUEST  JsRequestHeatMap
 */
public class JsRequestHeatMap extends JsRequestData{
    public int width;
    public int height;
    public int clientWidth;
    public int clientHeight;
    public int top = 0;
    public int left = 0;


    /**
     * Fills only width and height, so isValid stays false until clientWidth and clientHeight are
     * also non-zero.
     */
    public void sync(Rect screenRect) {
        width = screenRect.width();
        height = screenRect.height();
    }

    public boolean isValid(){
        return clientWidth !=0 && clientHeight!=0 && width!=0 && height!=0;
    }

}
