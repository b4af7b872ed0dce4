/*
 * Calls JavaScript interfaces in a WebView and maps their JSON replies to Java classes.
 * requestJsInner wraps the WebView and hands the request to WebManager.iBridge. requestJsAsync
 * turns the raw JSONObject reply into a Gson-parsed success callback or a failure callback.
 * requestJsSync adds a forked BridgeLock and blocks until either callback fires.
 */
package com.lantalio.qavpm.bridge;

import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lantalio.qav.webview.INativeResponse;
import com.lantalio.qav.webview.IWebView;
import com.lantalio.qav.webview.WebManager;
import com.lantalio.qav.webview.WebViewImpl;
import com.lantalio.qavpm.bridge.module.js.JsDataHeatMap;
import com.lantalio.qavpm.bridge.module.js.JsRequestData;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * JS Bridge
 */
public class JsBridge extends Bridge {


    public void requestAsyncHeatMap(WebView webView, JsRequestData request, JsBridgeDataCallback<JsDataHeatMap> response) {
        requestJsAsync("qav.hot", webView, request, response);
    }

    /**
     * True for a WebView or any subclass of it.
     */
    public boolean isJSRootView(View view) {
        return WebView.class.isInstance(view);
    }

    //Java 调用 js的核心方法
    <T> void requestJsAsync(final String iName, WebView webView, JsRequestData request, final JsBridgeDataCallback<T> response) {
        requestJsInner(iName, webView, request.convertJsonObject(), new INativeResponse() {
            @Override
            public void start() {

            }

            @Override
            public void receive(JSONObject json) {
                // A null reply is reported as a TimeoutException named after the interface, for
                // example "qav.hot receive json is NULL!".
                if (json == null) {
                    response.onFailure(new TimeoutException(iName + " receive json is NULL!"));
                } else {
                    // Parses into the class the callback declares, so getClazz must match the
                    // expected reply shape.
                    response.onSuccess(new Gson().fromJson(json.toString(), response.getClazz()));
                }
            }
        });
    }


    <T> T requestJsSync(final String iName, WebView webView, JsRequestData request, final Class<? extends T> clazz) {
        // A fresh lock per call keeps concurrent synchronous requests from releasing one another.
        final BridgeLock lock = mBaseLock.fork();
        // A one-slot array lets the anonymous callback hand its result back to this frame.
        final Object[] obj = new Object[1];
        requestJsAsync(iName, webView, request, new JsBridgeDataCallback<T>() {

            @Override
            public Class<? extends T> getClazz() {
                return clazz;
            }

            @Override
            public void onSuccess(T data) {
                obj[0] = data;
                lock.over = true;
                lock.unlock();
            }

            @Override
            public void onFailure(Throwable e) {
                // Failure releases the waiter without setting obj[0], so the method returns null.
                lock.over = true;
                lock.unlock();
            }

        });
        // Blocks the calling thread until a callback unlocks. An interrupt ends the wait and
        // returns whatever obj holds, possibly null.
        lock.syncLock();
        return (T) obj[0];
    }

    void requestJsInner(String interfaceName, WebView webView, JSONObject data, INativeResponse response) {
        IWebView iWebView = new WebViewImpl(webView);
        WebManager.iBridge.requestTo(interfaceName, iWebView, response, data);
    }

    public interface JsBridgeDataCallback<Response> {
        Class<? extends Response> getClazz();

        void onSuccess(Response data);

        void onFailure(Throwable throwable);
    }

}
