package com.lantalio.qav.webview;

import com.lantalio.qav.module.logger.Timber;

/**
 * Handles requests the page sends to native code. The SDK offers no native handler to pages, so
 * each request is answered as unknown.
 */
public class PluginManager {

    public static final int CODE_NO_HANDLER = 404;

    public void receiveMessge(ContextParam param) {
        Timber.d("no native handler for %s", param.handlerName);
        param.bridge.response(param.id, false, CODE_NO_HANDLER, "no handler: " + param.handlerName, null, param.hyView);
    }
}
