package com.lantalio.qav.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Holds the SDK's bridge to pages, and the page-to-native channel: a page script calls
 * window.QAVWebViewJsBridgeAndroid.send(json) with a request or an answer.
 */
public class WebManager {

    public static final String CHANNEL_NAME = "QAVWebViewJsBridgeAndroid";

    public static IBridge iBridge;

    static {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            init();
        }
    }

    /**
     * Builds the bridge; it runs its scripts on the thread that calls this, so call it on the
     * main thread.
     */
    public static synchronized void init() {
        if (iBridge == null) {
            iBridge = new Bridge(new PluginManager());
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    static void addChannel(final WebView webView, final IWebView hyView) {
        // A WebView is only called on the main thread; the bridge's scripts are posted after this.
        Runnable add = new Runnable() {
            @Override
            public void run() {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new Channel(hyView), CHANNEL_NAME);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            add.run();
        } else {
            new Handler(Looper.getMainLooper()).post(add);
        }
    }

    static class Channel {
        private final IWebView mHyView;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        Channel(IWebView hyView) {
            mHyView = hyView;
        }

        @JavascriptInterface
        public void send(final String json) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    iBridge.receive(mHyView, json);
                }
            });
        }
    }
}
