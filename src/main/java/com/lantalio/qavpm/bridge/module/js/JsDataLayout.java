/*
 * Gson target for the qav.look layout reply. The root node's fields sit flat on this object, and
 * its ancestors arrive as a JsLayout list. makeTopLayout copies the root into a JsLayout so
 * callers can treat the root and its parents alike. JsLocation is an integer rectangle shared with
 * the heat map reply.
 */
package com.lantalio.qavpm.bridge.module.js;

import com.lantalio.qavpm.PatchMethod;
import com.lantalio.qavpm.bridge.Interface;

import java.util.List;

/**
 * JsonData for response LAYOUT, this is a tree structure
 */
@Interface(name = "qav.look")
public class JsDataLayout extends JsBridgeData<JsDataLayout> {

    public String id;//storage the root id
    public String xpath;//root xpath
    public String index;//root index
    public JsLocation pos;//the root->JsLocation
    public boolean isItem = false;//indicates whether the root is an item
    public List<JsLayout> parentList;//root father list
    /**
     * Zero when the JSON omits them, and toString leaves them out.
     */
    public int offsetX=0;
    public int offsetY=0;

    @Override
    public String toString() {
        return "JsDataLayout{" +
                "id='" + id + '\'' +
                ", xpath='" + xpath + '\'' +
                ", pos=" + pos +
                ", parentList=" + parentList +
                '}';
    }

    @PatchMethod("真是不知道为什么，顶层的数据结构没有做成一个JsonObject")
    public JsLayout makeTopLayout() {
        JsLayout jsLayout = new JsLayout();
        jsLayout.xpath = xpath;
        jsLayout.isItem = isItem;
        jsLayout.pos = pos;
        jsLayout.index = index;
        return jsLayout;
    };

    /**
     * H5 requestLayout Response data
     */
    public static class JsLayout {
        public String xpath;
        public String index;
        public JsLocation pos;
        public boolean isItem = false;

        @Override
        public String toString() {
            return "JsLayout{" +
                    "xpath='" + xpath + '\'' +
                    ", pos=" + pos +
                    '}';
        }
    }

    /**
     * JsonData
     */
    public static class JsLocation {
        public int top;
        public int left;
        public int bottom;
        public int right;
        /**
         * width and height are taken as sent and are not checked against right minus left or
         * bottom minus top.
         */
        public int width;
        public int height;

        @Override
        public String toString() {
            return "JsLocation{" +
                    "top=" + top +
                    ", left=" + left +
                    ", bottom=" + bottom +
                    ", right=" + right +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

}
