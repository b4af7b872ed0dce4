/*
 * Turns a JSON query string into a bridge request on a WebView and passes the page's answer to a
 * QavResultListener as JSON text. Each request wraps the WebView in a new WebViewImpl, which
 * installs the page channel on it. The static helpers strip the query from a URL to form a page
 * id.
 */
package com.lantalio.qav.webview.qav;

import android.webkit.WebView;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.webview.INativeResponse;
import com.lantalio.qav.webview.WebManager;
import com.lantalio.qav.webview.WebViewImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a page for the layout ("qav.look") or the xpath ("qav.lookXpath") of its element; the page
 * answers through the bridge.
 */
public class QavManager {

    public static final String HANDLER_LOOK = "qav.look";

    public static final String HANDLER_LOOK_XPATH = "qav.lookXpath";

    public void process(WebView webView, String json, QavResultListener listener) {
        request(HANDLER_LOOK, webView, json, listener);
    }

    public void processXpath(WebView webView, String json, QavResultListener listener) {
        request(HANDLER_LOOK_XPATH, webView, json, listener);
    }

    private void request(String handlerName, WebView webView, String json, final QavResultListener listener) {
        // A null WebView returns without sending anything, so the listener is never called.
        if (webView == null) {
            return;
        }
        JSONObject data;
        try {
            // A null json sends the request with null data; malformed json is logged and the
            // request is dropped.
            data = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            Timber.e(e, "bad request %s", json);
            return;
        }
        // Uses the shared WebManager.iBridge, so WebManager.init must have run before this call.
        WebManager.iBridge.requestTo(handlerName, new WebViewImpl(webView), new INativeResponse() {
            @Override
            public void start() {
            }

            @Override
            public void receive(JSONObject data) {
                // A null answer is dropped, so the listener only ever sees non-null JSON.
                if (data != null) {
                    listener.result(data.toString());
                }
            }
        }, data);
    }

    /**
     * A page's id is its URL without the query, so one page keeps one id.
     */
    public static String processId(String id) {
        // e.g. "page.html?a=1" and "page.html?a=2" both give "page.html".
        return id == null ? null : clearUrlQuery(id);
    }

    public static String clearUrlQuery(String url) {
        // Everything from the first '?' on is cut; with no '?' the string is returned as is, e.g.
        // "page#top" stays unchanged.
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }
}
