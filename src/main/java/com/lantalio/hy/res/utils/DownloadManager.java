/*
 * Downloads package URLs on one background thread, resuming from the byte count the DownloadData
 * reports as already saved. download files the data under its URL in mRunning, so a later request
 * for the same URL is refused until remove is called with it. The DownloadData is also the task's
 * TaskCallback, so each chunk, the total and any error reach it through HttpConductor's calls.
 */
package com.lantalio.hy.res.utils;

import com.lantalio.hy.res.libtask.AbsConductor;
import com.lantalio.hy.res.logger.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs package downloads, one per URL at a time. A download resumes after the bytes its file
 * already holds.
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    /**
     * Keys are URLs queued or in progress; only remove takes a key out again.
     */
    private final Map<String, DownloadData> mRunning = new ConcurrentHashMap<>();
    /**
     * A single thread runs downloads one after another in queue order, so a long one delays the
     * rest.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient mClient = new OkHttpClient();

    public static DownloadManager getInstance() {
        return sInstance;
    }

    /**
     * False when the URL is being downloaded already.
     */
    public boolean download(DownloadData data) {
        // Only the URL counts: a second data object for a URL already present is not run.
        if (mRunning.containsKey(data.url)) {
            return false;
        }
        mRunning.put(data.url, data);
        mExecutor.execute(new HttpConductor(data));
        return true;
    }

    public void remove(String url) {
        mRunning.remove(url);
    }

    private class HttpConductor extends AbsConductor {
        private final DownloadData data;

        HttpConductor(DownloadData data) {
            super(data);
            this.data = data;
        }

        @Override
        public void run() {
            callback.onMsgStart(this, false);
            // Bytes already saved. Above zero, the request asks only for the rest; for example,
            // 1000 sends "Range: bytes=1000-".
            long from = data.getDownloaded();
            Request.Builder request = new Request.Builder().url(data.url);
            if (from > 0) {
                request.header("Range", "bytes=" + from + "-");
            }
            try (Response response = mClient.newCall(request.build()).execute()) {
                // 416: the file holds the whole package already; 206: the body is the rest of it.
                if (response.code() == 416) {
                    resultTotal = from;
                } else if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                } else {
                    // Example: from 1000 and a 206 with Content-Length 500 gives 1500. A 200
                    // carries the whole file, so the total is just its length.
                    resultTotal = (response.code() == 206 ? from : 0) + response.body().contentLength();
                }
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192];
                int n;
                // The flag is checked before each read, so cancel stops the loop before the next
                // chunk; a read already waiting still completes.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    // Each chunk gets its own copy because the next read reuses buffer.
                    result = Arrays.copyOf(buffer, n);
                    currentLength = n;
                    callback.onMsgResult(this, false);
                }
                if (cancelled) {
                    callback.onMsgCancel(this, false);
                    // Returning here skips onMsgEnd; try-with-resources still closes the response.
                    return;
                }
            } catch (Exception e) {
                Timber.e(e);
                // Any exception, including the HTTP status error above, sets error -1 and is
                // followed by onMsgEnd.
                error = -1;
                callback.onMsgError(this, false);
            }
            callback.onMsgEnd(this, false);
        }
    }
}
