// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.devsupport;

import com.facebook.react.bridge.JavaJSExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Connects to the remote debugger's websocket proxy of the dev server.
 */
public class WebsocketJavaScriptExecutor implements JavaJSExecutor {

    public interface JSExecutorConnectCallback {
        void onSuccess();

        void onFailure(Throwable cause);
    }

    private WebSocket mWebSocket;

    public void connect(String url, final JSExecutorConnectCallback callback) {
        mWebSocket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public void close() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, "End of session");
            mWebSocket = null;
        }
    }
}
