/*
 * Fetches a URL and reports the result through Callback. request first asks HybridManager for a
 * locally held resource; if there is one, its status, length, type and stream are put into a
 * QResponse and delivered on an AsyncTask pool thread. Otherwise a GET goes through one shared
 * OkHttp client and the callback runs on OkHttp's thread. In that network path the body is closed
 * as soon as onSuccess returns, so the stream must be consumed inside that call.
 */
package com.lantalio.react.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.lantalio.hy.res.HybridManager;
import com.cyvabex.core.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QHyNetWorkUtil {
    /**
     * Only the connect phase is bounded; getDefaultClient sets the read and write timeouts to 0,
     * which OkHttp treats as no timeout.
     */
    private static final int HTTP_CONNECT_TIMEOUT_MS = 5000;
    private static OkHttpClient mOkHttpClient;
    /**
     * WebResourceResponse.getStatusCode needs API 21; below that level a local resource is
     * reported as HTTP 200.
     */
    public static final boolean LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Synchronized lazy init, so concurrent first requests build a single client that all later
     * calls reuse.
     */
    private static synchronized OkHttpClient getDefaultClient() {
        if (null != mOkHttpClient) {
            return mOkHttpClient;
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        return mOkHttpClient;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void request(final String url, final Callback callback) {
        WebResourceResponse resourceResponse = HybridManager.getInstance().getResByUrl(url);
        if (resourceResponse != null) {
            // If reading the resource throws, onFailure is called and the -1 and null placeholders
            // are never sent.
            final QResponse qResponse = new QResponse(-1, null, null, -1);
            try {
                qResponse.setCode(LOLLIPOP ? resourceResponse.getStatusCode() : HttpURLConnection.HTTP_OK);
                qResponse.setContentLength(resourceResponse.getData().available());
                qResponse.setContentType(resourceResponse.getMimeType());
                qResponse.setInputStream(resourceResponse.getData());
            } catch (IOException e) {
                callback.onFailure(url, e);
                return;
            }
            // onSuccess runs on the AsyncTask thread pool, not on the thread that called request.
            new AsyncTask<QResponse, Void, Void>() {
                @Override
                protected Void doInBackground(QResponse... qResponses) {
                    callback.onSuccess(url,qResponse);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            OkHttpClient client = QHyNetWorkUtil.getDefaultClient();
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .cacheControl(new CacheControl.Builder().noStore().build())
                    .url(url)
                    .get()
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(url, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    try {
                        long contentLength = responseBody.contentLength();
                        // OkHttp reports -1 when the length is unknown, and that is sent as 0.
                        if (contentLength < 0) {
                            contentLength = 0;
                        }
                        // A missing Content-Type makes contentType() null, and the call on it
                        // throws into the catch below. An exception thrown by onSuccess itself is
                        // also reported through onFailure for the same url.
                        callback.onSuccess(url, new QResponse(response.code(), responseBody.byteStream(), response.body().contentType().toString(), contentLength));
                    } catch (Exception e) {
                        callback.onFailure(url, e);
                    } finally {
                        try {
                            responseBody.close();
                        } catch (Exception e) {
                            Timber.e(e, "Exception when closing response body");
                        }
                    }
                }
            });
        }
    }

    /**
     * Mutable result holder: the local path fills it through setters after construction, and the
     * network path through the constructor.
     */
    public static class QResponse {
        private int code;
        private InputStream inputStream;
        private String contentType;
        private long contentLength;

        public QResponse(int code, InputStream inputStream, String contentType, long contentLength) {
            this.code = code;
            this.inputStream = inputStream;
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }

    /**
     * In the network path both methods are called from OkHttp's threads; for a local resource
     * onSuccess runs on a pool thread, while onFailure runs synchronously inside request.
     */
    public interface Callback {
        void onSuccess(String url, QResponse response);

        void onFailure(String url, Exception e);
    }
}
