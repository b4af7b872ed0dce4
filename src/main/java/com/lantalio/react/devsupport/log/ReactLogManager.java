/*
 * Holds the active tag filter and collects cared-for log lines in memory once startTrace has set a
 * device and setServerUrl has set a non-empty URL. When the pending array reaches BATCH lines, it
 * is swapped for an empty one and posted as JSON on a single background thread, so uploads leave
 * in order and never block the logging thread. Lines below the batch size stay pending. A failed
 * upload is only written to logcat, and its batch is dropped.
 */
package com.lantalio.react.devsupport.log;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Applies the tag filter and, while tracing, sends log lines to the developer's log server as
 * JSON {device, logs:[{tag, priority, message, time}]}, in batches of BATCH lines.
 */
public class ReactLogManager {

    private static final int BATCH = 20;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ReactLogManager sInstance = new ReactLogManager();

    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();
    /**
     * Never null, because apply replaces a null filter with a fresh default one, so isCared can
     * call it directly.
     */
    private volatile LogFilter mFilter = new LogFilter();
    private volatile String mServerUrl;
    private volatile String mDevice;
    private JSONArray mPending = new JSONArray();

    public static ReactLogManager getInstance() {
        return sInstance;
    }

    public void apply(LogFilter filter) {
        mFilter = filter == null ? new LogFilter() : filter;
    }

    public boolean isCared(String tag) {
        return mFilter.isCared(tag);
    }

    public void setServerUrl(String url) {
        mServerUrl = url;
    }

    public void startTrace(String device) {
        mDevice = device;
    }

    public void log(int priority, String tag, String message) {
        // If any of the three conditions fails, the line is dropped before a JSON object is built.
        if (mDevice == null || TextUtils.isEmpty(mServerUrl) || !isCared(tag)) {
            return;
        }
        JSONObject line = new JSONObject();
        line.put("tag", tag);
        line.put("priority", priority);
        line.put("message", message);
        line.put("time", System.currentTimeMillis());
        synchronized (this) {
            mPending.add(line);
            if (mPending.size() < BATCH) {
                return;
            }
        }
        flush();
    }

    private void flush() {
        final JSONArray logs;
        synchronized (this) {
            if (mPending.isEmpty()) {
                return;
            }
            // The array is swapped inside the lock, so new lines go to a fresh array while the old
            // one is sent. The empty check skips posting when another thread flushed first.
            logs = mPending;
            mPending = new JSONArray();
        }
        // URL and device are read when the batch is built, not when it is sent, so a later
        // setServerUrl does not redirect this batch.
        final String url = mServerUrl;
        final JSONObject body = new JSONObject();
        body.put("device", mDevice);
        body.put("logs", logs);
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = mClient.newCall(new Request.Builder().url(url)
                            .post(RequestBody.create(JSON, body.toJSONString())).build()).execute();
                    // The response is closed to release the connection, and its status code is not
                    // checked.
                    response.close();
                } catch (Exception e) {
                    Log.w("ReactLogManager", "log upload failed: " + e);
                }
            }
        });
    }
}
