/*
 * Builds the single JS bundle loader used against a local dev server; the biz and common methods
 * throw because isOneBundle returns true. createOneJsBundleLoader builds the bundle URL from the
 * mapper or from host, port, dev and minify settings. Without Chrome debugging it fetches that URL
 * through BundleLoaderUtil and forwards the result to the Callback. With Chrome debugging it first
 * asks the dev server to open DevTools, then returns a remote-debugger bundle loader together with
 * an executor factory whose executor runs JS over a websocket to the server's debugger proxy.
 */
package com.lantalio.react.bridge.loader;

import android.content.Context;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.JavaJSExecutor;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.cxxbridge.ProxyJavaScriptExecutor;
import com.facebook.react.devsupport.WebsocketJavaScriptExecutor;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.deprecated.BundleLoaderUtil;
import com.lantalio.react.deprecated.JSBundleLoaderListener;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.env.EnvType;
import com.cyvabex.core.log.Timber;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DevJsBundleLoaderWorker implements IJsBundleLoaderWorker {

    /**
     * Placeholders in order: host, port, debugMode flag, minify flag.
     */
    private static final String DEV_ADDR_ALL = "http://%s:%s/index.bundle?platform=android&dev=%s&minify=%s";
    private static final String LAUNCH_CHROME_DEVTOOLS_COMMAND_URL_FORMAT = "http://%s:%s/launch-chrome-devtools";
    private static final String WEBSOCKET_PROXY_URL_FORMAT = "ws://%s:%s/debugger-proxy?role=client";

    @Override
    public boolean isOneBundle(HybridIdConfigure hybridIdConf) {
        return true;
    }

    @Override
    public void createBizJsBundleLoader(HybridIdConfigure hybridIdConf, Callback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createCommonJsBundleLoader(Context context, Callback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createOneJsBundleLoader(Context context, final HybridIdConfigure hybridIdConf, final Callback callback) {
        Assertions.assertCondition(hybridIdConf != null);
        // Only configurations in the DEV environment may reach this worker.
        Assertions.assertCondition(hybridIdConf.envType == EnvType.DEV);

        String url;
        if (QRNRuntime.getInstance().getQRNConfigure().getBundleUrlMapper() != null) {
            url = QRNRuntime.getInstance().getQRNConfigure().getBundleUrlMapper().mapDevBundleUrl(hybridIdConf);
        } else {
            // Locale.US keeps the number formatting of the port and flags independent of the
            // device locale.
            url = String.format(Locale.US, DEV_ADDR_ALL, hybridIdConf.host, hybridIdConf.port, hybridIdConf.debugMode, hybridIdConf.minify);
        }

        if (hybridIdConf.debugInChrome) {
            // The same bundle path is built again with host "localhost"; it is passed as the first
            // argument to the remote-debugger loader, and the device-reachable URL as the second.
            String chromeUrl = String.format(Locale.US, DEV_ADDR_ALL, "localhost", hybridIdConf.port, hybridIdConf.debugMode, hybridIdConf.minify);
            // This is the only path in the package that returns a non-null executor factory, so JS
            // runs through the websocket proxy instead of the default executor.
            callback.onSuccess(createProxyJsExecutorFactory(hybridIdConf), JSBundleLoader.createRemoteDebuggerBundleLoader(chromeUrl, url));
        } else {
            final String adrHybridId = HybridMessage.getAdrHybridId(hybridIdConf.hybridId);
            JSBundleLoaderListener listener = new JSBundleLoaderListener() {
                @Override
                public void onJSBundleLoaderFailure(String errorInfo) {
                    callback.onError(errorInfo);
                }

                @Override
                public void onJSBundleLoaderSuccess(JSBundleLoader jsBundleLoader) {
                    callback.onSuccess(null, jsBundleLoader);
                }
            };
            BundleLoaderUtil.getStringFromUrl(adrHybridId, url, listener);
        }
    }

    /**
     * Sends the DevTools launch request before building the factory; the request is enqueued and
     * not awaited, so the factory is returned whether or not it succeeds. The websocket connection
     * itself is only opened later, each time the factory's create() is called.
     */
    private JavaScriptExecutor.Factory createProxyJsExecutorFactory(final HybridIdConfigure conf) {
        launchChromeDevtools(conf);
        // Logs the proxy URL by passing the format string and host and port as arguments.
        Timber.d(WEBSOCKET_PROXY_URL_FORMAT, conf.host, conf.port);
        JavaJSExecutor.Factory factory = new JavaJSExecutor.Factory() {
            @Override
            public JavaJSExecutor create() throws Exception {
                WebsocketJavaScriptExecutor executor = new WebsocketJavaScriptExecutor();
                // Wait for DevTools to connect.
                SimpleSettableFuture<Boolean> future = new SimpleSettableFuture<>();
                executor.connect(String.format(Locale.US, WEBSOCKET_PROXY_URL_FORMAT, conf.host, conf.port), getExecutorConnectCallback(future));
                try {
                    // Blocks create() for up to 90 seconds. The connect callback sets the future
                    // on success; on failure it stores an IOException, which get() raises wrapped
                    // in an ExecutionException and which is rethrown unwrapped below. A timeout or
                    // interruption is rethrown wrapped in a RuntimeException.
                    future.get(90, TimeUnit.SECONDS);
                    return executor;
                } catch (ExecutionException e) {
                    throw (Exception) e.getCause();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } catch (TimeoutException e) {
                    throw new RuntimeException(e);
                }
            }
        };

        // Wraps the Java-side executor factory so the bridge can use it as a
        // JavaScriptExecutor.Factory.
        return new ProxyJavaScriptExecutor.Factory(factory);
    }

    /**
     * Asks the dev server to launch Chrome DevTools.
     */
    private void launchChromeDevtools(HybridIdConfigure configure) {
        Timber.d(LAUNCH_CHROME_DEVTOOLS_COMMAND_URL_FORMAT, configure.host, configure.port);
        Request request = new Request.Builder()
                .url(String.format(LAUNCH_CHROME_DEVTOOLS_COMMAND_URL_FORMAT, configure.host, configure.port))
                .build();

        // A new client is built on every launch request, with a 10-second connect timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is unused and is closed so the connection is released.
                response.close();
            }
        });
    }

    /**
     * Bridges the websocket connect result into the future that create() waits on: success sets
     * true and failure sets an IOException carrying the original cause.
     */
    private WebsocketJavaScriptExecutor.JSExecutorConnectCallback getExecutorConnectCallback(final SimpleSettableFuture<Boolean> future) {
        return new WebsocketJavaScriptExecutor.JSExecutorConnectCallback() {
            @Override
            public void onSuccess() {
                future.set(true);
            }

            @Override
            public void onFailure(Throwable cause) {
                Timber.tag("YRN").e(cause, "Unable to connect to remote debugger");
                future.setException(new IOException("Unable to connect with remote debugger", cause));
            }
        };
    }

}
