/*
 * qav.lookXpath request naming a node by xpath and index.
 */
package com.lantalio.qavpm.bridge.module.js;

import com.lantalio.qavpm.bridge.Interface;

/**
 * JS BRIDGE REQUEST  JsRequestXPath
 */
@Interface("qav.lookXpath")
public class JsRequestXPath extends JsRequestData{
    public String xpath;
    public String index;
}
