/*
 * Singleton that starts the offline package layer and checks packages for updates one at a time.
 * Creating it stores the application context, reloads HybridManager's packages and makes a
 * main-thread handler. sendSingleUpdateRequest posts the local id and version on OkHttp's threads.
 * When a higher version with a url comes back, it caches that info and has DownloadManager
 * download it, passing the handler along. The handler installs the file it receives through
 * HybridManager and then deletes that file.
 */
package com.lantalio.hy.res;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.logger.Timber;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.res.utils.DownloadData;
import com.lantalio.hy.res.utils.DownloadManager;
import com.lantalio.hy.res.utils.UpgradeInfoCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts the offline package layer and asks the package server for newer packages: POST
 * {hybridId, version} answers {status, data:{hybridId, version, url}} (data null when none is
 * newer); a newer package is downloaded and installed.
 */
public class HyResInitializer {

    public static String UPDATE_URL = "https://rn.bundles.example/qp/update";

    private static HyResInitializer sInstance;
    private static Context sContext;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler;

    private HyResInitializer(Context context) {
        // The application context, so the static field holds no activity.
        // HybridManager.ensureLoaded reads it through getContext to load packages lazily.
        sContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message with this code carries a DownloadData. The install runs on the main
                // thread, and the file is deleted whether or not the install worked.
                if (msg.what == 1001) {
                    DownloadData data = (DownloadData) msg.obj;
                    boolean ok = HybridManager.getInstance().install(sContext, data.savefile);
                    Timber.i("qp %s version %s installed: %s", data.hybridid, data.nversion, ok);
                    data.savefile.delete();
                }
            }
        };
        // Loads the packages on creation, so HybridManager's lookups have data before any update
        // arrives.
        HybridManager.getInstance().reload(sContext);
    }

    public static synchronized HyResInitializer getInstance(Context context) {
        if (sInstance == null) {
            // Only the first call's context is used; contexts given in later calls are ignored.
            sInstance = new HyResInitializer(context);
        }
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    public void sendSingleUpdateRequest(final HybridInfo local) {
        // Without an id no request is sent.
        if (local == null || local.hybridId == null) {
            return;
        }
        JSONObject query = new JSONObject();
        query.put("hybridId", local.hybridId);
        query.put("version", local.version);
        Request request = new Request.Builder().url(UPDATE_URL)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), query.toJSONString()))
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                JSONObject answer = JSONObject.parseObject(body);
                JSONObject json = answer == null ? null : answer.getJSONObject("data");
                // Stops unless data and its url are present and the offered version is strictly
                // higher. For example, with local 3, an offer of 3 stops here and an offer of 4
                // goes on. A missing version reads as 0 through getIntValue.
                if (json == null || json.getString("url") == null || json.getIntValue("version") <= local.version) {
                    return;
                }
                HybridInfo latest = new HybridInfo(local.hybridId, json.getIntValue("version"));
                latest.url = json.getString("url");
                UpgradeInfoCache.getInstance().putHybridInfo(latest);
                DownloadManager.getInstance().download(new DownloadData(latest.hybridId, latest.url,
                        String.valueOf(latest.version), 0, mHandler));
            }
        });
    }
}
