/*
 * Reduces a web view to the one call the bridge makes: loading a URL.
 */
package com.lantalio.qav.webview;

public interface IWebView {

    void loadUrl(String url);
}
