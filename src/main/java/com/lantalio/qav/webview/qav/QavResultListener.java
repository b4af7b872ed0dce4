package com.lantalio.qav.webview.qav;

/**
 * A page's answer to a QavManager query, as JSON text.
 */
public interface QavResultListener {

    void result(String json);
}
