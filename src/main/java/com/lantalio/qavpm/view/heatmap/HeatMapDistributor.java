/*
 * Collects the heat-map targets of one screen and reports them as a request page key. Each variant
 * fills the shared DrawViewData list and the page key's item list from a different source: native
 * views, a WebView answered through a JS bridge, or a React Native view. Every target becomes both
 * a request item and a drawable entry with the same key and index. Collection ends with
 * callOnSuccess, which stamps the page key from getKey and passes it to onResponse, or with a
 * failure carrying the throwable. The H5 and React variants finish asynchronously inside their
 * callbacks.
 */
package com.lantalio.qavpm.view.heatmap;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lantalio.qav.Keygen;
import com.lantalio.qav.bridge.BridgeManager;
import com.lantalio.qavpm.bridge.JsBridge;
import com.lantalio.qavpm.bridge.QAVBridge;
import com.lantalio.qavpm.bridge.QPMOpenApi;
import com.lantalio.qavpm.bridge.module.js.JsDataHeatMap;
import com.lantalio.qavpm.bridge.module.js.JsRequestHeatMap;
import com.lantalio.qavpm.bridge.module.rn.ReactNativeDataHeatMap;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.request.HeatMapRequest;
import com.lantalio.qavpm.utils.Distributors;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.view.AndroidExtension;

import java.util.ArrayList;
import java.util.List;

public abstract class HeatMapDistributor extends Distributors.DistributorRunnable<HeatMapRequest.PageKey> {

    /**
     * The caller's list, filled in place by attachRun rather than copied.
     */
    protected List<DrawViewData> mDataSource;
    /**
     * One page key per distributor; its items list is created once in the constructor and appended
     * to by attachRun.
     */
    protected final HeatMapRequest.PageKey pageKey = new HeatMapRequest.PageKey();

    public HeatMapDistributor(List<DrawViewData> dataSource) {
        mDataSource = dataSource;
        pageKey.items = new ArrayList<HeatMapRequest.PageKey.Item>();
    }

    @Override
    public String getName() {
        return getDebugName();
    }

    @Override
    public void run() {
        // Only throws raised synchronously inside attachRun land here; errors inside the
        // asynchronous callbacks have to go through callOnFailure themselves.
        try {
            attachRun(mDataSource, pageKey.items);
        } catch (Throwable throwable) {
            Timber.d(getDebugName() + ":运行失败!");
            onResponse(false, throwable);
        }
    }

    /**
     * Normalises a position string to a non-negative decimal integer or null: "007" becomes "7",
     * while "-1", "", null and "abc" all give null.
     */
    protected String patchIndex(String pos) {
        String patchResult = null;
        if (!TextUtils.isEmpty(pos)) {
            try {
                int i = Integer.parseInt(pos);
                if (i >= 0) {
                    patchResult = String.valueOf(i);
                }
            } catch (Throwable ignore) {
            }
        }
        return patchResult;
    }

    /**
     * Item keys have the form id:xpath, with both parts passed through QAVBridge.replace; the H5
     * form also formats the id with ViewUtil.formatH5Id first.
     */
    protected String patchH5XPath(String id, String xpath) {
        return QAVBridge.replace(ViewUtil.formatH5Id(id)) + ":" + QAVBridge.replace(xpath);
    }

    protected String patchReactNativeXPath(String id, String xpath) {
        return QAVBridge.replace(id) + ":" + QAVBridge.replace(xpath);
    }

    abstract void attachRun(List<DrawViewData> dataList, List<HeatMapRequest.PageKey.Item> itemList) throws
            Throwable;

    abstract String getDebugName();

    abstract String getKey();

    /**
     * getKey must be ready before this runs; the H5 and React variants set their cached key inside
     * the callback just before calling it.
     */
    public void callOnSuccess() {
        pageKey.key = getKey();
        onResponse(true, pageKey);
    }

    public void callOnFailure(Throwable throwable) {
        onResponse(false, throwable);
    }

    /**
     * Walks a list of views already collected by the caller and finishes synchronously within run.
     */
    public static class NativeDistributor extends HeatMapDistributor {

        protected View topView;
        protected List<View> views;
        protected AndroidExtension extension;

        public NativeDistributor(List<DrawViewData> dataSource,
                                 AndroidExtension extension,
                                 View topView, List<View> views) {
            super(dataSource);
            this.extension = extension;
            this.topView = topView;
            this.views = views;
        }

        @Override
        String getDebugName() {
            return "NativeDistributor";
        }

        @Override
        String getKey() {
            // The page key comes from the top view, so it is available without any callback.
            return QAVBridge.getPageName(topView);
        }

        @Override
        void attachRun(final List<DrawViewData> dataList, final List<HeatMapRequest.PageKey.Item> itemList) {
            GroovyArrays.each(views, new GroovyArrays.ArrayEach<View>() {
                @Override
                public void each(View v) {
                    // Views are skipped, with a log line, when ViewUtil rejects them or when they
                    // are not on screen; only the rest produce items.
                    boolean firstFilter = ViewUtil.careThisView(v);
                    if (!firstFilter) {
                        Timber.d("View没有统计的意义%s ID(%s)", v.getClass().getName(), extension.getViewIdToName(v));
                        return;
                    }
                    if (!QPMOpenApi.getOpenApi().isOnScreen(v)) {
                        Timber.d("View不可见%s ID(%s)", v.getClass().getName(), extension.getViewIdToName(v));
                        return;
                    }
                    HeatMapRequest.PageKey.Item item = new HeatMapRequest.PageKey.Item();
                    Keygen keygen = new Keygen(v);
                    item.key = keygen.key;
                    // Keygen's idx is turned into a string and normalised, so a negative or
                    // non-numeric idx leaves pos null.
                    item.pos = patchIndex(keygen.idx + "");
                    item.text = keygen.texts;
                    itemList.add(item);
                    Timber.d("find text (%s)", item.text);
                    DrawViewData viewData = DrawViewData.obtain(item);
                    // The drawable is the view's global visible rect minus the status bar height.
                    viewData.setDrawable(v);
                    dataList.add(viewData);
                }
            });
            // Called once after all views, even when none qualified, so an empty item list still
            // counts as success.
            callOnSuccess();
        }
    }

    public static class H5Distributor extends HeatMapDistributor {

        protected WebView webView;
        protected JsBridge bridge;

        // caches
        protected String mKey;

        public H5Distributor(List<DrawViewData> dataSource, JsBridge bridge, WebView webView) {
            super(dataSource);
            this.bridge = bridge;
            this.webView = webView;
        }

        @Override
        String getDebugName() {
            return "H5Distributor";
        }

        @Override
        String getKey() {
            return this.mKey;
        }

        @Override
        void attachRun(final List<DrawViewData> dataList,
                       final List<HeatMapRequest.PageKey.Item> itemList) throws Throwable {
            final JsRequestHeatMap requestHeatMap = new JsRequestHeatMap();
            // The request carries the WebView's measured size plus its global position from
            // computeGlobalAxisInfo.
            requestHeatMap.clientWidth = webView.getMeasuredWidth();
            requestHeatMap.clientHeight = webView.getMeasuredHeight();

            final Rect screenRect = ViewUtil.computeGlobalAxisInfo(webView);
            requestHeatMap.sync(screenRect);

            // When the request is judged invalid nothing is sent: the run succeeds without adding
            // items, and the key is whatever mKey holds.
            if (!requestHeatMap.isValid()) {
                callOnSuccess();
            } else {
                // 请求真实的热力图
                final long startTime = System.currentTimeMillis();
                Timber.d("request JS Manager , param(%s)", requestHeatMap.dump());
                bridge.requestAsyncHeatMap(webView, requestHeatMap, new JsBridge.JsBridgeDataCallback<JsDataHeatMap>() {
                    @Override
                    public Class<? extends JsDataHeatMap> getClazz() {
                        return JsDataHeatMap.class;
                    }

                    @Override
                    public void onSuccess(final JsDataHeatMap resp) {
                        // The processed id serves both as the page key and as the prefix of every
                        // item key, so the two agree.
                        resp.id = QAVBridge.processId(resp.id);
                        Timber.d("request JS Manager End,time(%d) resp(%s)", System.currentTimeMillis() - startTime, resp.dumpWithJson());
                        mKey = resp.id;
                        GroovyArrays.each(resp.list, new GroovyArrays.ArrayEach<JsDataHeatMap.JsDataHeatMapItem>() {
                            @Override
                            public void each(JsDataHeatMap.JsDataHeatMapItem item) {
                                HeatMapRequest.PageKey.Item newItem = new HeatMapRequest.PageKey.Item();
                                newItem.pos = patchIndex(item.index);
                                newItem.key = patchH5XPath(resp.id, item.xpath);
                                itemList.add(newItem);

                                DrawViewData viewData = DrawViewData.obtain(newItem);
                                // JS locations are shifted by the WebView's screen position and up
                                // by the status bar height, the same space as native drawables;
                                // e.g. a WebView at left 0, top 200 with a 72 px status bar moves
                                // each rect by (0, 128).
                                viewData.setDrawable(screenRect.left, screenRect.top - QAVRuntime.getInstance().getStatusBarHeight(), item.pos);
                                dataList.add(viewData);
                            }
                        });
                        callOnSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        callOnFailure(throwable);
                    }
                });
            }
        }
    }

    public static class ReactDistributor extends HeatMapDistributor {

        protected View reactView;
        protected String key;

        public ReactDistributor(List<DrawViewData> dataSource, View reactView) {
            super(dataSource);
            this.reactView = reactView;
        }

        @Override
        String getDebugName() {
            return "ReactDistributor";
        }

        @Override
        String getKey() {
            return key;
        }

        @Override
        void attachRun(final List<DrawViewData> dataList,
                       final List<HeatMapRequest.PageKey.Item> itemList) throws Throwable {
            // The result arrives as a JSON string through compareTo of the Comparable passed in;
            // compareTo returns -1 after a failure and 0 after success.
            BridgeManager.getInstance().getReactNativeService().requestTDCData(reactView, new Comparable<String>() {
                @Override
                public int compareTo(String another) {
                    final ReactNativeDataHeatMap reactNativeDataHeatMap = new Gson().fromJson(another, ReactNativeDataHeatMap.class);
                    // A false ret fails the run without touching the key or either list.
                    if (!reactNativeDataHeatMap.ret) {
                        callOnFailure(new RuntimeException("react native data error"));
                        return -1;
                    }
                    // The key is cached here so that callOnSuccess can read it through getKey.
                    key = reactNativeDataHeatMap.data.id;
                    GroovyArrays.each(reactNativeDataHeatMap.data.list, new GroovyArrays.ArrayEach<JsDataHeatMap.JsDataHeatMapItem>() {
                        @Override
                        public void each(JsDataHeatMap.JsDataHeatMapItem item) {
                            HeatMapRequest.PageKey.Item newItem = new HeatMapRequest.PageKey.Item();
                            newItem.pos = patchIndex(item.index);
                            newItem.key = patchReactNativeXPath(reactNativeDataHeatMap.data.id, item.xpath);
                            itemList.add(newItem);

                            DrawViewData viewData = DrawViewData.obtain(newItem);
                            // Only the status bar height is subtracted; unlike the H5 case there
                            // is no horizontal offset and no WebView position.
                            viewData.setDrawable(0, -QAVRuntime.getInstance().getStatusBarHeight(), item.pos);
                            dataList.add(viewData);
                        }
                    });
                    callOnSuccess();
                    return 0;
                }
            });
        }
    }
}
