/*
 * Handles WebView touches by querying the H5 page through QavManager in two stages. While the
 * finger is down, fetchResult posts a layout request to a main-thread handler. The layout reply is
 * parsed into mJsDataLayout and drawn through the one WebViewNotifyEvent. A one-second interval
 * then moves mSelectedIdx from the hit node up through its parents. When the finger lifts, cycling
 * stops and an xpath request is posted for the selected node; its reply rebinds the event with
 * xpath data. Selection, parsed data, the event and the result are shared by all these callbacks,
 * and careView must precede fetchResult.
 */
package com.lantalio.qavpm.watcher.processor;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.lantalio.qav.webview.qav.QavManager;
import com.lantalio.qav.webview.qav.QavResultListener;
import com.lantalio.qavpm.PatchMethod;
import com.lantalio.qavpm.bridge.module.js.JsBridgeData;
import com.lantalio.qavpm.bridge.module.js.JsDataLayout;
import com.lantalio.qavpm.bridge.module.js.JsDataXPath;
import com.lantalio.qavpm.bridge.module.js.JsRequestLayout;
import com.lantalio.qavpm.bridge.module.js.JsRequestXPath;
import com.lantalio.qavpm.helper.CoreManagerHelper;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.view.KanBanSchedule;
import com.lantalio.qavpm.watcher.result.IWatcherResult;
import com.lantalio.qavpm.watcher.result.WatcherResult;
import com.lantalio.qavpm.watcher.result.WebViewNotifyEvent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WebViewProcessor implements Handler.Callback, IViewProcessor
{

    /**
     * The layout request sent while the finger is down; MSG_FETCHH5ALLINFO is the xpath request
     * sent after the finger lifts. handleMessage dispatches on both.
     */
    public static final int MSG_FETCHH5INFO = 0;
    public static final int MSG_FETCHH5ALLINFO = 1;

    /**
     * 0 selects the hit node itself; k ≥ 1 selects parentList[k - 1]. Valid values run from 0 to
     * parentList.size().
     */
    private int mSelectedIdx = 0;

    private JsDataLayout mJsDataLayout; //Layout数据
    private JsDataXPath mJsDataXPath;    //xpath数据

    private QavManager mQavManager = new QavManager();
    private Handler mMainThreadHandler;
    private Subscription subMultipleState;

    private WeakReference<WebView> mWebViewWR;
    private float x, y;//记录当前手指的位置
    /**
     * The same result instance is returned by every fetchResult; events reach it later from the
     * reply callbacks.
     */
    private IWatcherResult mWatchResult = new WatcherResult();
    /**
     * The last layout reply. An identical reply skips reparsing, so the current selection and
     * cycling stay as they are.
     */
    private String mLayoutJson = "";

    private WebViewNotifyEvent mWebViewNotifyEvent = new WebViewNotifyEvent();

    @PatchMethod("因为数据结构不统一，所以index==0的时候，是根节点信息，其他的时候才是parentList中的信息")
    JsDataLayout.JsLayout getCurrentJsLayout(int selectedIdx) {
        JsDataLayout.JsLayout layout;
        if (selectedIdx == 0) {
            layout = mJsDataLayout.makeTopLayout();
        }
        else {
            int newIdx = selectedIdx - 1;
            int size = mJsDataLayout.parentList.size();
            if (newIdx >= size) {
                layout = GroovyArrays.last(mJsDataLayout.parentList);
            }
            else {
                layout = mJsDataLayout.parentList.get(newIdx);
            }
        }
        return layout;
    }

    public WebViewProcessor() {
        super();
        // The handler runs on the main looper, so QavManager gets its requests on the main thread
        // whatever thread fetchResult ran on, as WebView calls require.
        mMainThreadHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 用于检查数据是否是有效的
     * 在订阅事件的时候，需要检查 mWebViewWR.get() != null
     */
    public boolean checkForSendEvent() {
        return mWebViewWR != null && mWebViewWR.get() != null && mJsDataLayout != null && mSelectedIdx >= 0;
    }

    /**
     * 生成JsBridgeData对象，这个是hy返回的对象数据
     */
    JsDataLayout initJsDataLayout(String json) {
        JsDataLayout ret = new JsDataLayout();
        ret = ret.parse(json, new JsBridgeData.ParseInterceptor<JsDataLayout>() {
            @Override
            public void parseComplete(JsDataLayout obj) {
                obj.id = QavManager.processId(obj.id);
            }
        });

        if (ret.isItem) {
            Timber.d("Js Data Layout的根节点为item，忽略所有子节点");
            ret.parentList.clear();
        }
        else {
            ret.parentList = GroovyArrays.grep(ret.parentList, new GroovyArrays.ArrayFilter<JsDataLayout.JsLayout>() {
                @Override
                public boolean grep(JsDataLayout.JsLayout data) {
                    // true 保留该数据，false 不保留该数据
                    return true;
                }

                @Override
                public boolean termination(JsDataLayout.JsLayout data) {
                    return data.isItem; // IF 碰到这个条件，直接结束grep动作
                }
            });
        }
        return ret;
    }

    JsDataXPath initJsDataXPath(String json) {
        JsDataXPath ret = new JsDataXPath();
        ret = ret.parse(json, new JsBridgeData.ParseInterceptor<JsDataXPath>() {
            @Override
            public void parseComplete(JsDataXPath obj) {
                obj.id = QavManager.processId(obj.id);
            }
        });
        // Needs mJsDataLayout, which the xpath request path guarantees. A mismatched id is only
        // logged and the data is still used.
        if (!mJsDataLayout.id.equals(ret.id)) {
            Timber.d("Hy回调XPath接口数据字段ID与查询参数的字段ID不一致, response: %s", json);
        }
        return ret;
    }

    /**
     * Runs for each layout reply. A repeated reply sends an event only when no cycling is active,
     * since the interval already sends one each tick. A new reply resets the selection to the hit
     * node, reparses, sends, and restarts cycling.
     */
    private LayoutListener mLayoutListener = new LayoutListener() {
        @Override
        public void result(String json) {

            if (mLayoutJson.equals(json)) {
                Timber.d("获取的Hy数据(Json)不需要更新");
                // 唯一需要发送事件的时候，就是没有订阅点心轮询事件
                if (subMultipleState == null || subMultipleState.isUnsubscribed()) {
                    sendHyViewEvent();
                }
                return;
            }
            mLayoutJson = json;

            mSelectedIdx = 0;
            mJsDataLayout = initJsDataLayout(json);
            // offsetX and offsetY here are the listener's own fields, which handleMessage sets
            // just before the request, so the parsed layout carries that request's scroll offsets.
            mJsDataLayout.offsetX = offsetX;
            mJsDataLayout.offsetY = offsetY;
            Timber.d("Q-得到Js-Layout数据，开始通知绘制任务! %s", mJsDataLayout.pos);
            sendHyViewEvent();
            subscribeMultipleStateInternal();
        }
    };

    /**
     * Does nothing until a WebView, parsed layout and valid index exist. Otherwise the shared
     * event gets the current offsets, view and selected layout and is added to the shared result,
     * inside the callback registered for CoreManagerHelper.
     */
    private void sendHyViewEvent() { //WebViewNotifyEvent

        if (!checkForSendEvent()) {
            Timber.d("检查不合法，不sendHyViewEvent");
            return;
        }

        mWatchResult.onTypeRightNow(CoreManagerHelper.class, new IWatcherResult.OnTypeRightCallback() {
            @Override
            public void onTypeRight(IWatcherResult data) {
                mWebViewNotifyEvent.offsetX = mJsDataLayout.offsetX;
                mWebViewNotifyEvent.offsetY = mJsDataLayout.offsetY;
                mWebViewNotifyEvent.bindView(mWebViewWR.get());
                mWebViewNotifyEvent.setJsLayoutData(mJsDataLayout.id, getCurrentJsLayout(mSelectedIdx));
                mWatchResult.addNotifyEvent(mWebViewNotifyEvent);
            }
        });
    }

    /**
     * 通知请求服务端事件 只需要绑定该xpath数据
     */
    public void sendEventAndBindXPathData(final JsDataXPath xpath) {
        if (!checkForSendEvent()) {
            Timber.d("检查不合法，不sendHyViewEvent");
            return;
        }
        Timber.d("XPath结果已返回，等待正确的实际请求服务端!");
        mWatchResult.onTypeRight(KanBanSchedule.class, new IWatcherResult.OnTypeRightCallback() {
            @Override
            public void onTypeRight(IWatcherResult data) {
                Timber.d("请求服务端开始");
                data.clearEvent(); //清除原有的事件绘制任务
                mWebViewNotifyEvent.bindView(mWebViewWR.get());
                mWebViewNotifyEvent.setJsXPathData(xpath);
                mWatchResult.addNotifyEvent(mWebViewNotifyEvent);
            }
        });
    }

    private QavResultListener mXPathListener = new QavResultListener() {
        @Override
        public void result(String json) {
            Timber.d("Q-获取的hy数据(XPath) %s", json);
            mJsDataXPath = initJsDataXPath(json);
            sendEventAndBindXPathData(mJsDataXPath);
        }
    };

    @Override
    public boolean careView(View view, float x, float y) {
        // Only WebView instances match. The raw touch point is stored as given, without the
        // INVALID_AXIS check the React processor makes.
        boolean ret = view instanceof WebView;
        if (ret) {
            this.x = x;
            this.y = y;
            mWebViewWR = new WeakReference<WebView>((WebView) view);
        }
        return ret;
    }

    @Override
    public IWatcherResult fetchResult(View view, boolean isAll) {

        Timber.d("fetch result && 得到当前手指是否抬起?%s", isAll);

        // Subtracting the WebView's global top-left from the stored touch gives local coordinates.
        // For example, a touch at (300, 800) on a WebView at (0, 200) becomes (300, 600).
        Rect rect = ViewUtil.computeGlobalAxisInfo(mWebViewWR.get());
        int screenX = rect.left, screenY = rect.top;
        int x = (int) (this.x - screenX), y = (int) (this.y - screenY);
        int width = view.getWidth(), height = view.getHeight();

        if (isAll) {
            // Stops cycling without sending, so the node currently selected is the one whose xpath
            // is requested.
            unsubscribeMultipleStateInternal();
            // The layout reply may not have arrived yet; then there is nothing to ask the xpath of.
            if (mJsDataLayout != null && getCurrentJsLayout(mSelectedIdx) != null) {
                JsRequestXPath request = new JsRequestXPath();
                request.xpath = getCurrentJsLayout(mSelectedIdx).xpath;
                request.index = getCurrentJsLayout(mSelectedIdx).index;
                Timber.d("Q-开始请求XPath数据");
                DetectArgs args = new DetectArgs(mWebViewWR, request.convertJson());
                Message.obtain(mMainThreadHandler, MSG_FETCHH5ALLINFO, args).sendToTarget();
            }

        }
        else {
            // 累加各层View的滚动偏移量
            List<View> views = GroovyArrays.collectViews(view);

            // Collects getScrollX and getScrollY of every view returned by collectViews.
            List<Integer> offxList = GroovyArrays.collect(views, new GroovyArrays.ArrayCollectTransform<View, Integer>() {

                @Override
                public Integer transform(View data) {
                    return data.getScrollX();
                }
            });
            List<Integer> offyList = GroovyArrays.collect(views, new GroovyArrays.ArrayCollectTransform<View, Integer>() {

                @Override
                public Integer transform(View data) {
                    return data.getScrollY();
                }
            });

            // The first element seeds the sum because total starts as null; scrollY values [0,
            // 120, 30] give 150.
            int offsetX = GroovyArrays.inject(offxList, new GroovyArrays.ArrayInject<Integer, Integer>() {

                @Override
                public Integer plus(Integer total, Integer data) {
                    return total == null ? data : total + data;
                }
            });
            int offsetY = GroovyArrays.inject(offyList, new GroovyArrays.ArrayInject<Integer, Integer>() {

                @Override
                public Integer plus(Integer total, Integer data) {
                    return total == null ? data : total + data;
                }
            });

            Timber.d("Q-开始请求Layout数据 offsetX(%d),offsetY(%d)", offsetX, offsetY);

            // The request carries the local touch point and the view size. The offsets travel
            // separately in DetectArgs and end up on mJsDataLayout.
            JsRequestLayout request = new JsRequestLayout();
            request.x = x;
            request.y = y;
            request.width = width;
            request.height = height;

            DetectArgs args = new DetectArgs(mWebViewWR, request.convertJson());
            args.offsetX = offsetX;
            args.offsetY = offsetY;

            Timber.d("Q-开始请求Layout数据 screenX(%d) screenY(%d)", screenX, screenY);
            Timber.d("Q-开始请求Layout数据 x(%d) y(%d) width(%d) height(%d)", x, y, width, height);
            Message.obtain(mMainThreadHandler, MSG_FETCHH5INFO, args).sendToTarget();
        }
        // Returned at once; the layout or xpath events are added to it asynchronously.
        return mWatchResult;
    }

    @PatchMethod("同上，数据结构有问题，导致不能直接获取list的count")
    public int getJsDataLayoutCount() {
        return mJsDataLayout.parentList.size() + 1;
    }

    @Override
    public boolean isSupportMultipleState() {
        // 支持多个View的选择
        return true;
    }

    /**
     * 控制View的选择
     *
     * @return true 还有可用的View可以选择，false 已经是最后一个View了
     */
    private boolean selectNextHyView() {
        if (!checkForSendEvent()) {
            Timber.d("检查不合法，不sendHyViewEvent");
            return false;
        }
        // mSelectedIdx stops at the last parent slot, count - 1.
        if (mSelectedIdx < getJsDataLayoutCount() - 1) {
            ++mSelectedIdx;
            sendHyViewEvent();
            return true;
        }
        else {
            Timber.d("遍历结束，已达到H5的最顶级!!F!");
            return false;
        }
    }

    @Override
    public void subscribeMultipleState() {
        // 初始化
        mSelectedIdx = 0;
        // The selection is reset first, so cycling always restarts from the hit node.
        subscribeMultipleStateInternal();
    }

    /**
     * 订阅点心轮询的逻辑内部实现
     */
    private void subscribeMultipleStateInternal() {
        // Going through the public unsubscribe also sends the current selection, and it ensures
        // two intervals never run at once. The interval first fires after 1 s and then every
        // second, with ticks delivered on the main thread. Each tick advances the selection and
        // unsubscribes itself at the top; errors are only logged.
        unsubscribeMultipleState();
        Timber.d("订阅MultipleState");
        subMultipleState = Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!selectNextHyView()) {
                            Timber.d("选取结束，停止遍历!");
                            unsubscribeMultipleStateInternal();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Hy页面1s换选HyView功能出错");
                    }
                });
    }

    private void unsubscribeMultipleStateInternal() {
        Timber.d("取消订阅MultipleState");
        // The field keeps the ended subscription; mLayoutListener checks isUnsubscribed on it to
        // tell whether cycling is active.
        if (subMultipleState != null && !subMultipleState.isUnsubscribed()) {
            subMultipleState.unsubscribe();
        }
    }

    @Override
    public void unsubscribeMultipleState() {
        unsubscribeMultipleStateInternal();
        // 在取消的时候，发送事件，不需要在外面进行判断并报事件
        sendHyViewEvent();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Both message types carry a DetectArgs. Returning true marks the message as handled.
        DetectArgs detectArgs = (DetectArgs) msg.obj;

        switch (msg.what) {
            case MSG_FETCHH5INFO:
                // Set before process so the layout reply uses the offsets from this request.
                mLayoutListener.offsetX = detectArgs.offsetX;
                mLayoutListener.offsetY = detectArgs.offsetY;
                mQavManager.process(detectArgs.view.get(), detectArgs.json, mLayoutListener);
                break;
            case MSG_FETCHH5ALLINFO:
                mQavManager.processXpath(detectArgs.view.get(), detectArgs.json, mXPathListener);
                break;
        }

        return true;
    }

    /**
     * Payload posted to the handler: the weak WebView, the request JSON and, for layout requests,
     * the summed scroll offsets.
     */
    private static class DetectArgs
    {

        public WeakReference<WebView> view;
        public String json;
        public int offsetX;
        public int offsetY;

        public DetectArgs(WeakReference<WebView> view, String json)
        {
            this.view = view;
            this.json = json;
        }

    }

    /**
     * Carries the offsets into the layout reply; its own result is empty, and the instance
     * actually used overrides it.
     */
    public static class LayoutListener implements QavResultListener
    {
        public int offsetX;
        public int offsetY;

        @Override
        public void result(String s) {
        }
    }
}
