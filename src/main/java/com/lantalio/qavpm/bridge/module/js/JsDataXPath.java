/*
 * Gson target for the qav.lookXpath reply: an id and a list of matched nodes, each with an xpath,
 * an index, an extra key and text strings.
 */
package com.lantalio.qavpm.bridge.module.js;

import com.lantalio.qavpm.bridge.Interface;

import java.util.List;

/**
 * H5 responseXPath data
 */
@Interface("qav.lookXpath")
public class JsDataXPath extends JsBridgeData<JsDataXPath> {

    public String id;
    public List<H5XPathData> list;

    public static class H5XPathData {
        public String xpath;
        public String index;
        /**
         * Left out of toString, so dump logs do not show it.
         */
        public String customkey;
        public List<String> text;

        @Override
        public String toString() {
            return "H5XPathData{" +
                    "xpath='" + xpath + '\'' +
                    ", index='" + index + '\'' +
                    ", text=" + text +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "JsDataXPath{" +
                "id='" + id + '\'' +
                ", list=" + list +
                '}';
    }
}
