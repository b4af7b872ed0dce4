/*
 * Declares how native code talks to a page: receive takes the JSON a page sends, sendTo and
 * requestTo push messages with an optional script, and response answers a page request by its id.
 */
package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * The JSON message channel between native code and a page.
 */
public interface IBridge {

    void receive(IWebView hyView, String json);

    void sendTo(IWebView hyView, String handlerName, JSONObject json);

    void response(String id, boolean ret, int code, String msg, JSONObject data, IWebView hyView);

    void requestTo(String handlerName, IWebView hyView, INativeResponse response, JSONObject data);

    void sendTo(IWebView hyView, String handlerName, JSONObject data, String javascriptCode);

    void requestTo(String handlerName, IWebView hyView, INativeResponse response, JSONObject data, String javascriptCode);

    void destory();
}
