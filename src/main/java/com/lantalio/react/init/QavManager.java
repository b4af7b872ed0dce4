/*
 * Bridges native Android views and a React Native instance for two kinds of asynchronous query.
 * getQavInfo finds the ReactRootView above a view, queues an XPathListener and sends a synthetic
 * tap to JS; responseQueryCallback later matches the reply by trackId and delivers it on the main
 * thread. requestTDCData queues a Callback and asks JS for the root's touchables;
 * responseTDCCallback pairs the reply with the oldest queued request, adds eligible native views
 * found under the root, and hands the callback a JSON summary. Both queues are created lazily and
 * live in one process-wide instance, while the full-text and page-log helpers query QAVModule
 * synchronously.
 */
package com.lantalio.react.init;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.cyvabex.core.log.Timber;
import com.lantalio.qav.QAVModule;
import com.lantalio.qav.TouchableRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class QavManager{

    private static QavManager qavManager;

    private QavManager () {

    }

    public static QavManager getInstance() {
        if (qavManager == null) {
            synchronized (QavManager.class) {
                if (qavManager == null) {
                    qavManager = new QavManager();
                }
            }
        }
        return qavManager;
    }

    /**
     * Describes one element found on screen. The view is held weakly so an entry does not keep its
     * view alive, and in generateInfo the rect stays null when key data could not be fetched.
     */
    public static class QavInfo {
        public int tag;
        public String id;
        public String xpath;
        public String type;
        public String text;//由JS层下发
        public double pageX; //只返回指定点的qav
        public double pageY; //只返回指定点的qav
        public String position; //"0"
        public String nativeText;
        public int[] locationOnWindow = new int[2];
        public int width;
        public int height;
        public Rect rect;
        public WeakReference<View> view;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("QavInfo{");
            sb.append("tag=").append(tag);
            sb.append(", id='").append(id).append('\'');
            sb.append(", xpath='").append(xpath).append('\'');
            sb.append(", type='").append(type).append('\'');
            sb.append(", text='").append(text).append('\'');
            sb.append(", pageX=").append(pageX);
            sb.append(", pageY=").append(pageY);
            sb.append(", position='").append(position).append('\'');
            sb.append(", nativeText='").append(nativeText).append('\'');
            sb.append(", locationOnWindow=").append(Arrays.toString(locationOnWindow));
            sb.append(", width=").append(width);
            sb.append(", height=").append(height);
            sb.append(", rect=").append(rect);
            sb.append(", view=").append(view);
            sb.append('}');
            return sb.toString();
        }
    }

    public interface XPathListener {
        void onSuccess(Object extData, QavInfo qavInfo);

        void onFail(Object extData, String errMsg);
    }

    public interface Callback {
        void call(String data);
    }

    /**
     * Pairs a pending callback with optional extra data and a trackId taken from the clock at
     * creation. A holder, when given, is kept only through a WeakReference, so weakHolder stays
     * null for a null holder and its referent can vanish before the reply arrives.
     */
    private static class Executor<T, E> {
        final long trackId;
        Object ext;
        WeakReference<T> weakHolder;
        E executor;

        public Executor(T weakHolder, E executor) {
            this(System.currentTimeMillis(), weakHolder, executor);
        }

        private Executor(long trackId, T weakHolder, E executor){
            if (weakHolder != null)
                this.weakHolder = new WeakReference<>(weakHolder);
            this.executor = executor;
            this.trackId = trackId;
        }
    }

    /**
     * @param pageX    坐标点x
     * @param pageY    坐标点y
     * @param v        锚点View
     * @param listener 回调
     */
    public void getQavInfo(double pageX, double pageY, View v, XPathListener listener, Object ext) {
        // Starting from the view itself when it can be a parent lets the search succeed when v is
        // already the root view.
        ViewParent parent = null;
        if (v instanceof ViewParent) {
            parent = (ViewParent) v;
        } else {
            parent = v.getParent();
        }
        // Climbs until it reaches a ReactRootView or runs out of parents; the self-parent test
        // keeps it from spinning on a parent that reports itself.
        while (!(parent instanceof ReactRootView)
                && parent != null
                && parent.getParent() != parent) {
            parent = parent.getParent();
        }
        ReactRootView rootView = null;
        if (parent instanceof ReactRootView)
            rootView = (ReactRootView) parent;
        else {
            // Every failure before queuing is reported synchronously on the caller's thread, and
            // nothing is enqueued.
            listener.onFail(ext, "ReactRootView is null");
            return;
        }
        ReactInstanceManager instanceManager = rootView.getReactInstanceManager();
        if (instanceManager == null) {
            listener.onFail(ext, "ReactInstanceManager is null");
            return;
        }
        if (instanceManager.getCurrentReactContext() == null) {
            listener.onFail(ext, "ReactContext is null");
            return;
        }

        if (mQueryCallbackQueue == null) {
            initQueryCallbackQueue();
        }
        
        // trackIds come from the clock, so requests enter the queue in non-decreasing trackId
        // order; pollQueryListener relies on this.
        final Executor<Object, XPathListener> executor = new Executor<>(null, listener);
        executor.ext = ext;
        // A touch start and a touch end 10 ms later simulate a tap at the point. The reply is
        // matched by the trackId both events carry, so the request is queued before they go out.
        mQueryCallbackQueue.add(executor);
        sendTouchEvent(instanceManager, pageX, pageY, v.getId(), System.currentTimeMillis(), "topTouchStart", executor.trackId);
        sendTouchEvent(instanceManager, pageX, pageY, v.getId(), System.currentTimeMillis() + 10, "topTouchEnd", executor.trackId);

        Timber.tag("QAV Trace").d("TrackId: %s, 1.发送请求, 原始线程: %s", executor.trackId, System.currentTimeMillis());
    }

    /**
     * Builds a single-touch payload with identifier 0, the page point, the target id, a fromQAV
     * marker and the trackId as a string; the changed-indices array [0] marks that one touch as
     * changed. The React context is looked up again when the runnable runs on the JS queue thread.
     */
    private void sendTouchEvent(ReactInstanceManager instanceManager, final double pageX, final double pageY, final int target, double timestamp, final String eventName, final long trackId) {
        WritableArray touches = Arguments.createArray();
        WritableMap touch = Arguments.createMap();
        touch.putDouble("identifier", 0.0);
        touch.putDouble("pageX", pageX);
        touch.putDouble("pageY", pageY);
        touch.putInt("target", target);
        touch.putDouble("timestamp", timestamp);
        touch.putBoolean("fromQAV", true);//from QAV
        touch.putString("trackId", Long.toString(trackId));
        touches.pushMap(touch);
        final WritableArray changeIndicas = Arguments.createArray();
        changeIndicas.pushInt(0);
        instanceManager.getCurrentReactContext().runOnJSQueueThread(new Runnable() {
            @Override
            public void run() {
                instanceManager
                        .getCurrentReactContext()
                        .getJSModule(RCTEventEmitter.class)
                        .receiveTouches(eventName, touches, changeIndicas);
            }
        });
    }

    //请求队列
    private Queue<Executor<Object, XPathListener>> mQueryCallbackQueue;

    /**
     * Scans from the head, discarding entries older than trackId with a timeout failure, returning
     * the entry whose trackId equals it, and stopping at the first newer entry. Example: with
     * queued ids 100, 105, 110 and a reply for 105, 100 is failed, 105 is returned and 110 stays;
     * a reply for 103 fails 100, stops at 105 and returns null. The onFail calls run on the thread
     * that delivered the reply.
     */
    private Executor<Object, XPathListener> pollQueryListener(long trackId) {
        if (mQueryCallbackQueue.isEmpty())
            return null;
        Executor<Object, XPathListener> find = null;
        for (; ; ) {
            final Executor<Object, XPathListener> tmp = mQueryCallbackQueue.peek();
            if (tmp == null)
                break;
            if (tmp.trackId <= trackId) {
                Executor<Object, XPathListener> here = mQueryCallbackQueue.poll();
                if (here != null && here.trackId == trackId) {
                    find = here;
                    break;
                } else if(here != null && here.trackId < trackId) {
                    //timeout
                    here.executor.onFail(here.ext, "请求已经超时");
                }
            } else {
                //队首请求比当前请求更新，未超时
                break;
            }
        }
        return find; 
    }

    /**
     * Takes the reply for a trackId; if no queued request matches, only an error is logged. The
     * match is removed from the queue here, then onSuccess is posted to the main looper with the
     * stored ext.
     */
    public void responseQueryCallback(final long trackId, final QavInfo qavInfo) {
        final Executor<Object, XPathListener> execute = pollQueryListener(trackId);
        if (execute == null) {
            Timber.e("没有找到track: %s对应的执行器.", trackId);
            return ;
        }
        Timber.tag("QAV Trace").d("TrackId: %s, 2.请求成功, 子线程: %s", trackId, System.currentTimeMillis());

        //子线程回调->UI线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Timber.tag("QAV Trace").d("TrackId: %s, 3.请求成功, UI线程: %s", trackId, System.currentTimeMillis());
                execute.executor.onSuccess(execute.ext, qavInfo);
            }
        });
    }

    /**
     * TDC requests wait here in arrival order; replies carry no id, so each reply is paired with
     * the oldest entry.
     */
    private Queue<Executor<ReactRootView, Callback>> mTDCCallbackQueue;

    public boolean isReactRootView(View view) {
        return view instanceof ReactRootView;
    }

    /**
     * Returns a JSON string in every case: a failure sets ret false with a msg, and success sets
     * ret true with the last page id and the texts from QAVModule.
     */
    public String getAllTextWithRootView(View view) {
        if (!(view instanceof ReactRootView)) {
            return buildFullTextResultJson(false, null, null, "View没有继承ReactRootView!");
        }

        ReactRootView rootView = (ReactRootView) view;
        if (rootView.getReactInstanceManager() == null || rootView.getReactInstanceManager().getCurrentReactContext() == null) {
            return buildFullTextResultJson(false, null, null, "ReactInstanceManager环境已销毁！");
        }

        QAVModule module = rootView.getReactInstanceManager().getCurrentReactContext().getNativeModule(QAVModule.class);
        String lastPageId = module.getLastPageId();
        List<String> list = module.getFullTextUseRootTag();
        if (list == null) {
            return buildFullTextResultJson(false, null, null, "没有获取到全文本数据！");
        }

        return buildFullTextResultJson(true, lastPageId, list.toArray(new String[list.size()]), null);
    }

    /**
     * Returns false without calling the module when the view is not a ReactRootView or its context
     * is gone; otherwise it logs the module's last page id and returns the module's result.
     */
    public boolean logPageToPage(View view) {
        if (!(view instanceof ReactRootView)) {
            return false;
        }

        ReactRootView rootView = (ReactRootView) view;
        if (rootView.getReactInstanceManager() == null  || rootView.getReactInstanceManager().getCurrentReactContext() == null) {
            return false;
        }
        QAVModule module = rootView.getReactInstanceManager().getCurrentReactContext().getNativeModule(QAVModule.class);
        String pageName = module.getLastPageId();
        return module.doLogPageOperation(pageName, "");
    }

    /**
     * 这里面涉及列表数据，所以需要异步请求，等到数据到了后面才算是完结，回调解决
     */
    public void requestTDCData(ReactRootView rView, Callback callback) {
        // When the instance manager or the context is missing, the callback is answered at once
        // with a payload whose ret is false, because a null list is passed.
        ReactInstanceManager manager = rView.getReactInstanceManager();
        if (manager == null) {
            Timber.e("call requestTDCData() but react instance manager is null.");
            responseTDCCallbackInternal(callback, null);
            return;
        }
        ReactContext ctx = manager.getCurrentReactContext();
        if (ctx == null) {
            Timber.e("call requestTDCData() but react context is null.");
            responseTDCCallbackInternal(callback, null);
            return;
        }

        if (mTDCCallbackQueue == null) {
            initTDCCallbackQueue();
        }
        // Queued before the JS request is sent, so the entry exists by the time the reply is
        // handled.
        mTDCCallbackQueue.add(new Executor<>(rView, callback));

        // 注意这里的接口可以发请求，告诉react去采集
        TouchableRegistry touchableModule = ctx.getJSModule(TouchableRegistry.class);
        touchableModule.getCurrentTouchable(rView.getRootViewTag());
    }

    /**
     * Creation is checked again under the lock so two threads cannot install different queues;
     * LinkedBlockingQueue lets requests and replies use the queue from different threads.
     */
    private void initTDCCallbackQueue() {
        synchronized(this) {
            if (mTDCCallbackQueue == null) {
                mTDCCallbackQueue = new LinkedBlockingQueue<>();
            }
        }
    }

    private void initQueryCallbackQueue() {
        synchronized(this) {
            if (mQueryCallbackQueue == null) {
                mQueryCallbackQueue = new LinkedBlockingQueue<>();
            }
        }
    }

    public void responseTDCCallback(List<QavInfo> list) {
        // A reply with no pending request is dropped.
        if (mTDCCallbackQueue == null || mTDCCallbackQueue.isEmpty()) {
            return;
        }
        Executor<ReactRootView, Callback> executor = mTDCCallbackQueue.poll();
        //最后针对nativeview再进行处理
        processNativeViewsIfNeed(executor, list);
        // A null list passes through processNativeViewsIfNeed untouched and yields a payload whose
        // ret is false.
        responseTDCCallbackInternal(executor.executor, list);
    }

    /**
     * Appends interactive, visible views under the root that no entry already references and whose
     * key can be fetched, mutating the list in place. It is skipped when the list is null or the
     * root has been collected.
     */
    private void processNativeViewsIfNeed(Executor<ReactRootView, Callback> executor, List<QavInfo> list) {
        if (list == null || executor.weakHolder == null || executor.weakHolder.get() == null)
            return;

        final List<View> temp = new ArrayList<>();
        walkViewTree(executor.weakHolder.get(), temp);
        if (!temp.isEmpty()) {
            for (QavInfo in : list) {
                Iterator<View> iter = temp.iterator();
                while (iter.hasNext()) {
                    // Views are matched by identity against each entry's weakly held view; entries
                    // whose view is null or collected match nothing.
                    if (in.view != null && in.view.get() == iter.next()) {
                        iter.remove();
                    }
                }
                if (temp.isEmpty())
                    break;
            }
            for (View view : temp) {
                QavInfo info = generateInfo(view);
                // A null rect means fetchKeyInfo failed, so such views are left out of the result.
                if (info.rect != null) {
                    list.add(info);
                }
            }
        }
    }

    /**
     * The getters read the helper's cached result, so they must follow this fetchKeyInfo call with
     * no other fetch in between. The rect is in screen coordinates, and width and height are taken
     * from it.
     */
    private QavInfo generateInfo(View view) {
        QavInfo info = new QavInfo();
        if (QavHelper.getInstance().fetchKeyInfo(view)) {
            info.id = QavHelper.getInstance().getId();
            info.xpath = QavHelper.getInstance().getXPath();
            info.position = QavHelper.getInstance().getPosition();
            info.rect = new Rect();
            QavHelper.getLocationOnScreen(view, info.rect);
            info.view = new WeakReference<>(view);
            info.width = info.rect.width();
            info.height = info.rect.height();
        }
        Timber.d("热力图新增NativeView: %s", info.toString());
        return info;
    }

    private void responseTDCCallbackInternal(Callback c, List<QavInfo> list) {
        JSONObject ret = generateTDCData(list);
        c.call(ret.toJSONString());
    }

    /**
     * ret is true only for a non-empty list, and only then are id, taken from the first entry, and
     * list added. Every entry needs a rect, because its edges and size are read directly; for
     * example rect (10,20,110,70) gives width 100 and height 50.
     */
    private JSONObject generateTDCData(List<QavInfo> list) {
        boolean ret = list != null && !list.isEmpty();
        JSONObject ret_data = new JSONObject();
        ret_data.put("ret", ret);
        if (ret) {
            ret_data.put("id", list.get(0).id);
            JSONArray array = new JSONArray(list.size());
            for (QavInfo info : list) {
                JSONObject obj = generateTDCItem(info.xpath, info.position, info.rect.left, info.rect.top, info.rect.right, info.rect.bottom, info.rect.width(), info.rect.height());
                array.add(obj);
            }
            ret_data.put("list",array);
        }
        return ret_data;
    }

    /**
     * index is left out when the position is null or empty; the constructor arguments are only
     * initial capacities.
     */
    private JSONObject generateTDCItem(String xpath, String index, int left, int top, int right, int bottom, int width, int height) {
        JSONObject obj = new JSONObject(3);
        JSONObject pos = new JSONObject(6);
        obj.put("xpath", xpath);
        if(!TextUtils.isEmpty(index)) {
            obj.put("index", index);
        }
        pos.put("left", left);
        pos.put("top", top);
        pos.put("right", right);
        pos.put("bottom",bottom);
        pos.put("width", width);
        pos.put("height", height);
        obj.put("pos", pos);
        return obj;
    }

    /**
     * Children are visited from the last index down, and each view is added after its own
     * descendants, so deeper views come before their ancestors and later siblings before earlier
     * ones. A view is kept only if it is shown, has a visible area and passes careThisView.
     */
    private void walkViewTree(View view, List<View> outViews) {
        if (view == null || outViews == null)
            return;
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                walkViewTree(child, outViews);
            }
        }
        if (view.isShown() && QavHelper.getInstance().isOnScreen(view) && QavHelper.getInstance().careThisView(view)) {
            outViews.add(view);
        }
    }

    /**
     * With fastjson's default serialization, keys whose value is null are left out of the output,
     * so a failure result carries only ret and msg.
     */
    private String buildFullTextResultJson(boolean ret, String id, String[] texts, String msg) {
        JSONObject obj = new JSONObject();
        obj.put("ret", ret);
        obj.put("id", id);
        obj.put("texts", texts);
        obj.put("msg", msg);
        return obj.toJSONString();
    }
}
