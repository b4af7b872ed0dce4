/*
 * Static entry points for the QAV tool to inspect React Native screens: view info at a touch
 * point, TDC data, all page texts, and a page log call. The two asynchronous requests park their
 * callback as a Worker in one of the two FIFO queues of a shared QAVWorkerQueue. The JS side
 * answers later through responseQueryCallback or responseTDCCallback, which remove the matching
 * worker. Every result reaches the caller as a JSON string with ret, data and errMsg, passed to
 * the callback's compareTo on the UI thread. init has to run before the asynchronous requests,
 * because sWorkerQueue is null until then. release fails all pending workers and makes later calls
 * answer with an error.
 */
package com.lantalio.react.open;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewParent;

import com.alibaba.fastjson.JSONObject;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lantalio.qav.QAVModule;
import com.lantalio.qav.TouchableRegistry;
import com.cyvabex.core.log.Timber;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 给QAV提供一些对外的api
 */

public class OpenApiForQAV {

    /**
     * Holds the pending workers for both request kinds. It is created by init and set back to null
     * by release.
     */
    private static QAVWorkerQueue sWorkerQueue = null;

    /**
     * Set by release and cleared at the end of init. Each public entry checks it first, so after
     * release the requests answer with an error, false, or nothing.
     */
    private static boolean isReleased = false;

    public static boolean isReactRootView(View view) {
        return view instanceof ReactRootView;
    }

    /**
     * 根据坐标请求ReactRootView的结构信息
     *
     * @param view     根ReactRootView或其子View
     * @param pageX    用户触摸点X坐标值
     * @param pageY    用户触摸点Y坐标值
     * @param callback 结果回调
     */
    public static void requestViewInfoByAxisXY(final View view, final double pageX, final double pageY, final Comparable<String> callback) {
        if (isReleased) {
            invokeCallback(callback, false, null, "OpenApiForQAV has been released!");
            return;
        }

        // Accepts either the root view itself or any descendant. The search walks up the parent
        // chain.
        ReactRootView rrv = findReactRootView(view);
        if (rrv == null) {
            invokeCallback(callback, false, null, "Can't find ReactRootView!");
            return;
        }
        ReactInstanceManager instanceManager = rrv.getReactInstanceManager();
        if (instanceManager == null) {
            invokeCallback(callback, false, null, "Can't find ReactInstanceManager!");
            return;
        }
        if (instanceManager.getCurrentReactContext() == null) {
            invokeCallback(callback, false, null, "Can't find ReactContext!");
            return;
        }

        //发送触摸事件
        Worker<Comparable<String>> worker = new Worker<>(callback);
        // The worker's trackId (its creation time in ms) goes into both synthetic touches. The JS
        // side is expected to echo it back through responseQueryCallback.
        // The worker is queued before the touches are posted, so an early reply finds it. Queue
        // order is creation order, so trackIds never decrease along the queue.
        sWorkerQueue.addToQueryCallbackQueue(worker);
        // Both touches target view.getId() with the same trackId. For example, at time T the start
        // touch is stamped T and the end touch T+10, which makes a complete tap for the JS touch
        // system.
        sendSimulateTouchEvent(instanceManager, pageX, pageY, view.getId(), System.currentTimeMillis(), "topTouchStart", worker.trackId);
        //结束事件的时间戳比开始事件晚10ms
        sendSimulateTouchEvent(instanceManager, pageX, pageY, view.getId(), System.currentTimeMillis() + 10, "topTouchEnd", worker.trackId);
    }

    /**
     * 响应查询《布局快照》的回调
     *
     * @param data    查询结果，若为null,则表示未查询到对应的结构
     */
    public static void responseQueryCallback(final long trackId, Map<String, Object> data) {
        if (isReleased) {
            return;
        }

        // Replies are matched against the queue head, whose trackIds are in creation order. Every
        // worker older than the reply is failed as timed out, and the loop stops at the first
        // exact match. Example: with queued ids 100, 150, 200 and a reply of 150, worker 100
        // fails, 150 is answered and 200 keeps waiting. A reply of 120 fails 100, stops at 150 and
        // finds no unit. Two workers created in the same millisecond share an id, and the older
        // one is taken first.
        Worker<Comparable<String>> unit = null;
        Worker<Comparable<String>> item = sWorkerQueue.peekQueryCallbackQueue();
        while (item != null && item.trackId <= trackId) {
            item = sWorkerQueue.pollQueryCallbackQueue();
            if (item.trackId == trackId) {
                unit = item;
                break;
            } else {
                invokeCallback(item.callback, false, null, "Request query view info operation is timeout!");
            }
            item = sWorkerQueue.peekQueryCallbackQueue();
        }
        if (unit == null) {
            Timber.e("没有找到track(%s)对应的执行器.", trackId);
            return;
        }

        // A null map from JS means the lookup failed, so the matched caller still gets a reply,
        // with ret false.
        if (data != null) {
            invokeCallback(unit.callback, true, data, null);
        } else {
            invokeCallback(unit.callback, false, null, "Fail to query view info.");
        }
    }

    /**
     * 获取TDC数据
     *
     * @param view ReactRootView
     */
    public static void requestTDCData(View view, final Comparable<String> callback) {
        // These assertions run before the release check, so a wrong view type or a null callback
        // fails even after release.
        Assertions.assertCondition(view instanceof ReactRootView, "ReactRootView can't be null.");
        Assertions.assertNotNull(callback, "Callback can't be null.");

        if (isReleased) {
            invokeCallback(callback, false, null, "OpenApiForQAV has been released!");
            return;
        }

        ReactRootView rView = (ReactRootView) view;
        ReactInstanceManager manager = rView.getReactInstanceManager();
        if (manager == null) {
            invokeCallback(callback, false, null, "call requestTDCData() but react instance manager is null.");
            return;
        }

        ReactContext ctx = manager.getCurrentReactContext();
        if (ctx == null) {
            invokeCallback(callback, false, null, "call requestTDCData() but react context is null.");
            return;
        }
        TouchableRegistry tr = ctx.getJSModule(TouchableRegistry.class);
        //添加工作单元
        sWorkerQueue.addToTDCCallbackQueue(new Worker<>(callback));
        tr.getCurrentTouchable(rView.getRootViewTag());
    }

    public static void responseTDCCallback(Map<String, Object> infos) {
        if (isReleased) {
            return;
        }

        // A reply that arrives with no waiting worker is dropped.
        Worker<Comparable<String>> unit = sWorkerQueue.pollTDCCallbackQueue();
        if (unit != null) {
            invokeCallback(unit.callback, true, infos, null);
        }
    }

    /**
     * 根据ReactRootView获取所有的文案
     *
     * @param view ReactRootView
     */
    public static String requestAllTextByReactRootView(View view) {
        if (isReleased) {
            return buildReturnJson(false, null, "OpenApiForQAV has been released!");
        }

        if (!(view instanceof ReactRootView)) {
            return buildReturnJson(false, null, "Expect view's type is ReactRootView!");
        }

        ReactRootView rootView = (ReactRootView) view;
        // The instance manager and the current React context both have to exist. Otherwise the
        // bridge is reported as destroyed.
        if (rootView.getReactInstanceManager() != null && rootView.getReactInstanceManager().getCurrentReactContext() != null) {
            QAVModule module = rootView.getReactInstanceManager().getCurrentReactContext().getNativeModule(QAVModule.class);
            String pageId = module.getLastPageId();
            List<String> result = module.getFullTextUseRootTag();
            if (result == null) {
                return buildReturnJson(false, null, "Can't get full text data!");
            } else {
                // The result has two keys: "id" for the last page id and "texts" for the list of
                // text strings.
                Map<String, Object> data = new ArrayMap<>(2);
                data.put("id", pageId);
                data.put("texts", result);
                return buildReturnJson(true, data, null);
            }
        } else {
            return buildReturnJson(false, null, "QRN bridge has been destroyed!");
        }
    }

    public static boolean requestLogPageToPage(View view) {
        if (isReleased || !(view instanceof ReactRootView)) {
            return false;
        }

        ReactRootView rootView = (ReactRootView) view;
        if (rootView.getReactInstanceManager() != null && rootView.getReactInstanceManager().getCurrentReactContext() != null) {
            QAVModule module = rootView.getReactInstanceManager().getCurrentReactContext().getNativeModule(QAVModule.class);
            // The last page id is passed with an empty second argument, and the module's boolean
            // result is returned as is.
            return module.doLogPageOperation(module.getLastPageId(), "");
        }

        return false;
    }

    /**
     * Returns null when neither the view nor any of its ancestors is a ReactRootView.
     */
    private static ReactRootView findReactRootView(View view) {
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }

        ViewParent vp = view.getParent();
        while (vp != null) {
            if (vp instanceof ReactRootView) {
                return (ReactRootView) vp;
            }
            vp = vp.getParent();
        }
        return null;
    }

    /**
     * Builds the payload of a React Native touch event: a touches array holding one touch with
     * identifier 0, and a changed-indices array [0] pointing at it. The extra fromQAV flag and the
     * trackId, sent as a string, let the JS side tell this touch apart from real touches and reply
     * with the id. The emit is posted to the JS queue thread.
     */
    private static void sendSimulateTouchEvent(final ReactInstanceManager instanceManager, final double pageX, final double pageY, final int viewId, final double time, final String eventName, final long trackId) {
        //触摸事件
        WritableArray touches = Arguments.createArray();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putDouble("identifier", 0);
        writableMap.putDouble("pageX", pageX);
        writableMap.putDouble("pageY", pageY);
        //目标view id
        writableMap.putInt("target", viewId);
        //时间戳
        writableMap.putDouble("timestamp", time);
        writableMap.putBoolean("fromQAV", true);
        writableMap.putString("trackId", Long.toString(trackId));
        touches.pushMap(writableMap);

        WritableArray changeIndicas = Arguments.createArray();
        changeIndicas.pushInt(0);

        instanceManager.getCurrentReactContext().runOnJSQueueThread(new Runnable() {
            @Override
            public void run() {
                instanceManager.getCurrentReactContext().getJSModule(RCTEventEmitter.class).receiveTouches(eventName, touches, changeIndicas);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static void invokeCallback(final Comparable<String> callback, final boolean ret, final Object data, final String errMsg) {
        if (callback == null) {
            Timber.w("invoke callback method but callback is null!");
            return;
        }
        if (UiThreadUtil.isOnUiThread()) {
            callback.compareTo(buildReturnJson(ret, data, errMsg));
        } else {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.compareTo(buildReturnJson(ret, data, errMsg));
                }
            });
        }
    }

    private static String buildReturnJson(boolean ret, Object data, String errMsg) {
        JSONObject jobj = new JSONObject();
        jobj.put("ret", ret);
        jobj.put("data", data);
        jobj.put("errMsg", errMsg);
        return jobj.toJSONString();
    }

    /**
     * release runs first, so a second init fails the workers of the previous queue before a fresh
     * queue replaces it. The destroy listener gives every flushed worker a ret-false result.
     */
    public static void init() {
        release();
        sWorkerQueue = new QAVWorkerQueue(new QAVWorkerQueue.WorkerDestroyListener<Comparable<String>>() {
            @Override
            public void onDestroy(Worker<Comparable<String>> worker) {
                invokeCallback(worker.callback, false, null, "QRN bridge has been destroy.");
            }
        });
        isReleased = false;
    }

    /**
     * Destroying the queue calls each pending callback before the reference is dropped. isReleased
     * stays true until the next init.
     */
    public static void release() {
        if (sWorkerQueue != null) {
            sWorkerQueue.destroy();
            sWorkerQueue = null;
        }
        isReleased = true;
    }

    /**
     * Each queue is created lazily as a LinkedBlockingQueue on its first add. poll and peek on a
     * queue that was never created return null.
     */
    private static class QAVWorkerQueue {
        private Queue<Worker<Comparable<String>>> mQueryCallbackQueue;
        private Queue<Worker<Comparable<String>>> mTDCCallbackQueue;
        private WorkerDestroyListener<Comparable<String>> mWorkerDestroyListener;

        public QAVWorkerQueue(WorkerDestroyListener<Comparable<String>> workerDestroyListener) {
            mWorkerDestroyListener = workerDestroyListener;
        }

        public void addToQueryCallbackQueue(Worker<Comparable<String>> callback) {
            if (mQueryCallbackQueue == null) {
                mQueryCallbackQueue = new LinkedBlockingQueue<>();
            }
            mQueryCallbackQueue.add(callback);
        }

        public void addToTDCCallbackQueue(Worker<Comparable<String>> callback) {
            if (mTDCCallbackQueue == null) {
                mTDCCallbackQueue = new LinkedBlockingQueue<>();
            }
            mTDCCallbackQueue.add(callback);
        }

        public Worker<Comparable<String>> pollQueryCallbackQueue() {
            return mQueryCallbackQueue == null ? null : mQueryCallbackQueue.poll();
        }

        public Worker<Comparable<String>> peekQueryCallbackQueue() {
            return mQueryCallbackQueue == null ? null : mQueryCallbackQueue.peek();
        }

        public Worker<Comparable<String>> pollTDCCallbackQueue() {
            return mTDCCallbackQueue == null ? null : mTDCCallbackQueue.poll();
        }

        /**
         * The fields are cleared before the listener runs, so the drained queues can no longer be
         * reached through this object while their workers are failed.
         */
        public void destroy() {
            Queue<Worker<Comparable<String>>> query = mQueryCallbackQueue;
            Queue<Worker<Comparable<String>>> tdc = mTDCCallbackQueue;

            mQueryCallbackQueue = null;
            mTDCCallbackQueue = null;

            dispatchOnDestroyListener(query);
            dispatchOnDestroyListener(tdc);
        }

        private void dispatchOnDestroyListener(Queue<Worker<Comparable<String>>> queue) {
            if (queue != null && mWorkerDestroyListener != null) {
                Worker<Comparable<String>> worker = queue.poll();
                while (worker != null) {
                    mWorkerDestroyListener.onDestroy(worker);
                    worker = queue.poll();
                }
            }
        }

        public interface WorkerDestroyListener<T> {
            void onDestroy(Worker<T> worker);
        }
    }

    /**
     * A pending request: the callback waiting for a reply, and a trackId taken from the creation
     * time in milliseconds.
     */
    private static class Worker<O> {

        final long trackId;
        O callback;

        public Worker(O callback) {
            this(System.currentTimeMillis(), callback);
        }

        private Worker(long trackId, O callback) {
            this.callback = callback;
            this.trackId = trackId;
        }
    }
}
