package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * The answer to one native request to a page.
 */
public interface INativeResponse {

    void start();

    void receive(JSONObject data);
}
