package com.lantalio.qav.webview;

import android.webkit.WebView;

/**
 * An Android WebView as the bridge sees it; the page's channel to native is installed on it.
 */
public class WebViewImpl implements IWebView {

    private final WebView mWebView;

    public WebViewImpl(WebView webView) {
        mWebView = webView;
        WebManager.addChannel(webView, this);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
