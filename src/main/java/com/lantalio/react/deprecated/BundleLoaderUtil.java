/*
 * Fetches a JS bundle for a hybrid id, first from locally held package resources and otherwise
 * over HTTP, and reports the result to a JSBundleLoaderListener. getStringFromUrl drives the flow.
 * getStringFormQP waits for FirstPageLoadUtil to finish for the id, looks the URL up in
 * HybridManager, records a resource statistic and then calls hasQp or noQp. noQp falls through to
 * requestNetResource, which posts every outcome back to the UI thread. Two smaller helpers read
 * the id's extra JSON to decide on JS patching and ask HyResInitializer for a single package
 * update.
 */
package com.lantalio.react.deprecated;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.UiThreadUtil;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.res.utils.FirstPageLoadUtil;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.bridge.QJSBundleLoader;
import com.lantalio.react.dynamicproxy.DynamicProxyFactory;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.proxy.StatisticsProxy;
import com.cyvabex.core.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//@description REACT 相关的hybridid 的通用操作
@Deprecated
public class BundleLoaderUtil {

    /**
     * Created once when the class loads. Each use checks it for null, so statistics are skipped
     * when no proxy was produced.
     */
    private static StatisticsProxy mStatisticsProxy = DynamicProxyFactory.produce(StatisticsProxy.class);

    /**
     * True only when the hybrid id's extra JSON has a JS_PATCH_VERSION exactly equal to "v2.6.0";
     * a missing extra object, a missing key or any other version gives false.
     */
    public static boolean useJSPatch(String hybridId) {
        boolean useJSPatch = false;
        JSONObject extraObject = HybridManager.getInstance().getExtraByHyId(hybridId);
        if(extraObject != null) {
            String patchversion = extraObject.getString("JS_PATCH_VERSION");
            if(!TextUtils.isEmpty(patchversion)) {
                if(patchversion.equals("v2.6.0")) {
                    useJSPatch = true;
                }
            }
        }
        return useJSPatch;
    }

    //@description 发送该hybridId的QP更新请求，显示网络提示时不发送
    public static void sendQpUpdateRequest(String hybridId) {
        if(!TextUtils.isEmpty(hybridId)) {
            HybridInfo hybridInfo = HybridManager.getInstance().getHybridInfoById(hybridId);
            // An id with no stored info is still passed to the update request, using
            // HybridManager's default info for that id.
            if(hybridInfo == null) {
                hybridInfo = HybridManager.getInstance().getDefaultHybridInfo(hybridId);
            }
            boolean showNetTips = false;
            // A failing configuration lookup is logged and treated as showNetTips being false, so
            // the update request is still sent.
            try {
                showNetTips = QRNRuntime.getInstance().getQRNConfigure().showNetTips();
            } catch (Throwable e) {
                Timber.e(e);
            }
            if(!showNetTips) {
                HyResInitializer.getInstance(QGlobalEnv.getInstance().getApplication()).sendSingleUpdateRequest(hybridInfo);
            }
        }
    }

    /**
     * Both callbacks run only from inside FirstPageLoadUtil's end(), so nothing is reported before
     * that loader signals completion for this id.
     */
    public static void getStringFormQP(final String hybridId, final String url, final QPLoadCallback qpLoadCallback) {
        final HybridManager hybridManager = HybridManager.getInstance();
        FirstPageLoadUtil.getInstance().start(hybridId, new FirstPageLoadUtil.CallBack() {
            @Override
            public void end() {
                WebResourceResponse res = hybridManager.getResByUrl(url);
                HybridInfo hybridInfo = hybridManager.getHybridInfoById(hybridId);
                // The version stays 0 in the statistic when HybridManager has no info for the id.
                int version = 0;
                if(hybridInfo != null) {
                    version = hybridInfo.version;
                }
                if (mStatisticsProxy != null) {
                    // The last argument records whether the URL was found locally, so both hits
                    // and misses are counted.
                    mStatisticsProxy.resourcesStatictics(hybridId, version, url, res != null);
                }
                if (res != null) {
                    //如果能够从QP中取到值
                    Timber.d("frame js use res: %s", url);
                    // The whole stream is read into memory and closed by getStringFromStream
                    // before hasQp is invoked.
                    InputStream inputSteam = res.getData();
                    String jsBundleString= getStringFromStream(inputSteam);
                    qpLoadCallback.hasQp(url, jsBundleString);
                } else {
                    qpLoadCallback.noQp(url);
                }
            }
        });
    }

    public static void getStringFromUrl(String hybridId, final String url, final JSBundleLoaderListener loaderListener) {
        getStringFormQP(hybridId, url, new QPLoadCallback() {
            @Override
            public void hasQp(String h5url, String response) {
                // A local hit is wrapped straight into a bundle on whatever thread delivered
                // end(); only the network path switches to the UI thread.
                loaderListener.onJSBundleLoaderSuccess(QJSBundleLoader.createBundleFromString(response, h5url));
            }

            @Override
            public void noQp(String h5url) {
               // A local miss falls back to downloading the same URL.
               requestNetResource(h5url, loaderListener);
            }
        });
    }

    /**
     * Reads the whole stream in 2048-char chunks with the platform default charset and closes the
     * reader in finally. An IOException while reading becomes a RuntimeException that carries only
     * the message, which requestNetResource catches.
     */
    private static String getStringFromStream(InputStream stream) {
        InputStreamReader ir = new InputStreamReader(stream);
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[2048];
        int len = 0;
        try {
            while ((len = ir.read(buff)) != -1) {
                sb.append(buff, 0 , len);
            }
            return sb.toString();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            //关闭流
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A new OkHttpClient is built for each call. In OkHttp, a connect and read timeout of zero
     * means no timeout is applied.
     */
    private static void requestNetResource(final String url, final JSBundleLoaderListener loaderListener) {
        //从网络上获取bundle Script
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue delivers the callbacks on OkHttp's own threads, so each listener call below is
        // posted to the UI thread through UiThreadUtil.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override public void onFailure(Call call, IOException e) {
                        Timber.e(e);
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderListener.onJSBundleLoaderFailure(url);
                            }
                        });
                    }
                    @Override public void onResponse(Call call, Response response)
                            throws IOException {
                        if (!response.isSuccessful()) {
                            // For a non-success status, the response body text, not the URL, is
                            // what reaches onJSBundleLoaderFailure.
                            final String result = response.body().string();
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loaderListener.onJSBundleLoaderFailure(result);
                                }
                            });
                        } else {
                            try {
                                // A read failure surfaces here as the RuntimeException thrown by
                                // getStringFromStream and is reported as a failure carrying the
                                // URL.
                                final String jsString = getStringFromStream(response.body().byteStream());
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loaderListener.onJSBundleLoaderSuccess(QJSBundleLoader.createBundleFromString(jsString,
                                                url));
                                    }
                                });
                            }catch(RuntimeException e) {
                                Timber.e(e);
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loaderListener.onJSBundleLoaderFailure(url);
                                    }
                                });
                            }
                        }
                    }
                });
    }

   /**
    * Result of the local lookup in getStringFormQP: hasQp receives the URL and the full bundle
    * text, while noQp receives only the URL.
    */
   public interface QPLoadCallback {
        //从QP中已经读取到值
        void hasQp(String url, String response);
        //从QP中读取不到
        void noQp(String url);
    }
}
