/*
 * Finds which view of an observed view tree lies under a touch point and reports it, with details
 * from a view processor, to a listener. requestDetectView queues the point on a worker thread and
 * keeps only the newest request. The worker walks the tree, stores the hit view and point in
 * fields, asks the first processor that claims the view for a result, and posts an over-view or a
 * left-view message to the main thread. setFingerPressed and fetch share a lock so that at most
 * one processor stays subscribed to multiple-state updates while a finger is down.
 */
package com.lantalio.qavpm.watcher;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;

import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.flavor.PickViewAdapter;
import com.lantalio.qavpm.listener.DetectViewListener;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.thread.MyWorkerThread;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.watcher.processor.IViewProcessor;
import com.lantalio.qavpm.watcher.processor.NormalViewProcessor;
import com.lantalio.qavpm.watcher.processor.QRNViewProcessor;
import com.lantalio.qavpm.watcher.processor.WebViewProcessor;
import com.lantalio.qavpm.watcher.result.IWatcherResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来侦测View操作行为
 *
 */
@SuppressWarnings("unused")
public class ViewWatcher {
    /**
     * Scratch rect reused for each view's global bounds during a search; it means nothing between
     * calls.
     */
    private Rect axisGlobal = new Rect();
    private WeakReference<View> observableView;
    /**
     * Point of the last successful hit, read by fetch when asking processors whether they care.
     */
    private float curX, curY;
    private List<IViewProcessor> mViewProcessors;
    public static final int MSG_OVERVIEW = 1;
    public static final int MSG_DEVITEVIEW = 2;
    private DetectViewListener mDetectViewListener;
    /**
     * Hit view handed from isOverView to fetch on the worker thread. fetch nulls it once a
     * processor claims it.
     */
    private WeakReference<View> currentView;
    private IViewProcessor mLastProcessor;
    /**
     * Kept apart from the list so careThisView can ask it about views during the search; null if
     * it failed to build.
     */
    private IViewProcessor mQRNViewProcessor;
    private MyWorkerThread mDetectViewWorker;
    private MyWorkerThread mUpdateViewWorker;
    private Handler mDetectViewHandler;
    private Handler mMainThreadHandler;
    private PickViewAdapter mViewAdapter;

    /**
     * 可观察View是否已按下
     */
    private boolean mFingerPressed = false;

    /**
     * @param observableView 可观察View
     */
    public ViewWatcher(View observableView) {
        this.observableView = new WeakReference<>(observableView);

        // The adapter may be null, and every adapter check below tolerates that.
        mViewAdapter = QAVRuntime.getInstance().getPickViewAdapter();
        // Created before the workers start, because the worker's search clears and fills it.
        mTempCollectViewList = new ArrayList<>();
        initViewProcessors();
        initWorkers();
    }

    private void initWorkers() {
        // Runs on the main looper, so the listener is always called on the main thread. Messages
        // are dropped if no listener is set.
        mMainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mDetectViewListener != null) {
                    switch (msg.what) {
                        case MSG_OVERVIEW:
                            DetectArgs args = (DetectArgs) msg.obj;
                            mDetectViewListener.onOverView(args.view, args.result, args.touchUp);
                            break;
                        case MSG_DEVITEVIEW:
                            mDetectViewListener.onDeviteView();
                            break;
                    }
                }
            }
        };
        mDetectViewWorker = new MyWorkerThread();
        // Spins until the worker reports ready, so getLooper below is only asked after that. The
        // constructor blocks the calling thread meanwhile.
        while (!mDetectViewWorker.isReady()) {
        }
        mDetectViewHandler = new Handler(mDetectViewWorker.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mDetectViewListener != null) {
                    DetectArgs args = (DetectArgs) msg.obj;

                    // isOverView must run first, because it sets currentView and the point that
                    // fetch reads. touchUp is passed as fetchAllInfo, so a touch-up request asks
                    // the processor for all info.
                    if (isOverView(args.x, args.y)) {
                        args.view = currentView.get();
                        args.result = fetch(args.touchUp);
                        // The same DetectArgs object, now holding the view and the result, travels
                        // to the main thread.
                        Message.obtain(mMainThreadHandler, MSG_OVERVIEW, args).sendToTarget();
                    } else {
                        Message.obtain(mMainThreadHandler, MSG_DEVITEVIEW).sendToTarget();
                    }
                }
            }
        };
    }

    private void initViewProcessors() {

        // Order matters: fetch uses the first processor that claims a view, so the web and QRN
        // processors are tried before the normal one.
        mViewProcessors = new ArrayList<>(3);

        // A web or QRN processor that throws while being built is logged and left out. The normal
        // processor is added unguarded, so its failure fails the constructor.
        try {
            mViewProcessors.add(new WebViewProcessor());
        } catch (Throwable tr) {
            Timber.e(tr, "H5组件处理器初始化失败");
        }

        try {
            mQRNViewProcessor = new QRNViewProcessor();
            mViewProcessors.add(mQRNViewProcessor);
        } catch (Throwable tr) {
            Timber.e(tr, "QRN组件处理器初始化失败");
        }

        mViewProcessors.add(new NormalViewProcessor());
    }

    /**
     * A null root is ignored, and the previous root stays observed.
     */
    public void update(View rootView) {
        if (rootView != null) {
            observableView = new WeakReference<>(rootView);
        }
    }

    public void requestDetectView(float x, float y, boolean touchUp) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = new DetectArgs(x, y, touchUp);
        // Drops any request not yet handled, so fast moves search only the newest point. A request
        // already running still finishes.
        if (mDetectViewHandler.hasMessages(0)) {
            mDetectViewHandler.removeMessages(0);
        }
        mDetectViewHandler.sendMessage(message);
    }

    public boolean isOverView(float x, float y) {
        if (observableView.get() == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        View result;
        axisGlobal.set(0, 0, 0, 0);
        curX = 0f;
        curY = 0f;
        // Coordinates are truncated to pixels; for example, 10.7 becomes 10.
        final int lx = (int) x;
        final int ly = (int) y;
        mTempCollectViewList.clear();
        // Searches the full tree with the rules applied. The container then holds every cared-for
        // view under the point, deepest first, with adapter-keyed views moved to the front.
        result = deepFindView(observableView.get(), lx, ly, axisGlobal, true, false, mTempCollectViewList);
        if (!mTempCollectViewList.isEmpty()) {
            // The first collected view wins. A button inside a clickable layout gives [button,
            // layout], so the button is chosen. If the layout's id is an adapter key, the layout
            // goes first and is chosen instead.
            result = mTempCollectViewList.get(0);
        }
        mTempCollectViewList.clear();


        Timber.d("本次遍历View结束, 耗时: %s, 是否全遍历: %s", System.currentTimeMillis() - start, true);


        // On a miss, currentView keeps its previous value, while curX and curY were already reset
        // to 0 above.
        if (result != null) {
            currentView = new WeakReference<>(result);
            curX = x;
            curY = y;
            return true;
        }
        return false;
    }

    public IWatcherResult fetch(boolean fetchAllInfo) {
        //找到View
        if (currentView == null || currentView.get() == null) {
            return null;
        }
        IWatcherResult result = null;
        View cv = currentView.get();
        // Also returns null when no processor claims the view.
        for (IViewProcessor processor : mViewProcessors) {
            if (!processor.careView(cv, curX, curY)) {
                continue;
            }
            Timber.d("QAVPM -> 当前View处理器: %s", processor.getClass().getSimpleName());
            //关闭引用，避免主线程被挂起后该值未能及时释放而导致已失效的View可能被使用造成数据异常
            currentView = null;
            // The multi-state subscription moves only while a finger is down and the handling
            // processor has changed. All other processors are unsubscribed so that one stays
            // subscribed at most.
            // Guarded with setFingerPressed, so a finger lifted meanwhile leaves nothing subscribed.
            synchronized (this) {
                // With no finger down, or with the same processor as last time, subscriptions stay
                // as they are.
                if (mFingerPressed && mLastProcessor != processor) {
                    if (processor.isSupportMultipleState()) {
                        processor.subscribeMultipleState();
                    }
                    mLastProcessor = processor;
                    unsubscribeOtherProcessorMultipleState(processor);
                }
            }

            // Runs outside the lock, so a slow fetch does not hold up setFingerPressed.
            result = processor.fetchResult(cv, fetchAllInfo);
            break;
        }
        return result;
    }

    private void unsubscribeOtherProcessorMultipleState(IViewProcessor curProcessor) {
        for (IViewProcessor processor : mViewProcessors) {
            // Compares by class, so another instance of the current processor's class stays
            // subscribed.
            if (processor.getClass() != curProcessor.getClass()
                    && processor.isSupportMultipleState()) {
                processor.unsubscribeMultipleState();
            }
        }
    }

    public void detach() {
        // Drops the view references and stops the worker threads. The root's reference is
        // cleared, not nulled, so a request still running on the worker finds no root.
        observableView.clear();
        currentView = null;
        // The null checks let detach run more than once.
        if (mDetectViewWorker != null) {
            mDetectViewWorker.exit();
            mDetectViewWorker = null;
        }
        if (mUpdateViewWorker != null) {
            mUpdateViewWorker.exit();
            mUpdateViewWorker = null;
        }
    }

    /**
     * Shares this object's lock with the subscription step in fetch. Lifting the finger resets the
     * last processor, so the next press subscribes afresh even to the same processor, and it
     * unsubscribes every multiple-state processor.
     */
    public synchronized void setFingerPressed(boolean pressed) {
        this.mFingerPressed = pressed;
        if (!mFingerPressed) {
            resetState();
            //表示已经离开Screen，可能是TouchEvent.UP才进入到此fix
            for (IViewProcessor processor : mViewProcessors) {
                if (processor.isSupportMultipleState())
                    processor.unsubscribeMultipleState();
            }
        }
    }

    /**
     * Unsubscribes every multiple-state processor. Unlike setFingerPressed(false), it keeps the
     * last processor and the pressed flag, so fetch will not resubscribe that same processor while
     * the finger stays down.
     */
    public void setTouchUp() {
        for (IViewProcessor processor : mViewProcessors) {
            if (processor.isSupportMultipleState())
                processor.unsubscribeMultipleState();
        }
    }

    private void resetState() {
        mLastProcessor = null;
    }

    public void setDetectViewListener(DetectViewListener detectViewListener) {
        this.mDetectViewListener = detectViewListener;
    }

    private List<View> mTempCollectViewList;

    /**
     * 递归查找被点击的View
     *
     * @param view          ViewGroup
     * @param x             x坐标
     * @param y             y坐标
     * @param axisGlobal    全局矩形
     * @param traverseAll   是否遍历全部(需要获取视图树)
     * @param ignoreRule    是否忽略给定的规则(不验证关心/忽略的view)
     * @param container     包含有既定"意向"(clickable,视图树等)的View，traverseAll为true时有效
     * @return 如果traverseAll为false则返回即时结果
     */
    private View deepFindView(View view, int x, int y, Rect axisGlobal, boolean traverseAll, boolean ignoreRule, List<View> container) {
        View result = null;
        // A view that is not shown, or whose id the adapter ignores, ends its branch, so its
        // children are never searched.
        if (view != null && view.isShown() && !isViewAdapterIgnore(view)) {
            //find inner first
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                // Children go from last to first, topmost drawn first, and all come before the
                // parent, so deeper views enter the container before their ancestors.
                for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                    View child = vg.getChildAt(i);
                    result = deepFindView(child, x, y, axisGlobal, traverseAll, ignoreRule, container);
                    //不需要遍历全部则直接返回首个匹配结果
                    if (null != result && !traverseAll) {
                        return result;
                    }
                }
            }
            // ignoreRule skips careThisView. A view that does not match resets result to null even
            // if a child matched, so with traverseAll the return value only says whether this view
            // matched.
            if ((ignoreRule || careThisView(view)) && isOverView(view, x, y, axisGlobal)) {
                result = view;
                if (container != null) {
                    if (isViewAdapterHighPriorityKeyCare(view)) {
                        // Adapter-keyed views jump to the front. Among several, the one added
                        // last, such as an ancestor, ends up first.
                        container.add(0, result);
                    } else {
                        container.add(container.size(), result);
                    }
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    private boolean careThisView(View view) {
        // A view counts when it is clickable, focusable or checkable, sits directly in a list, is
        // named by the adapter by class or id key, or is claimed by the QRN processor without a
        // point.
        return view.isClickable() || view.isFocusable() ||
                view instanceof Checkable ||
                view.getParent() instanceof AbsListView ||
                isViewAdapterCare(view) ||
                (mQRNViewProcessor != null && mQRNViewProcessor.careView(view, IViewProcessor.INVALID_AXIS, IViewProcessor.INVALID_AXIS));
    }

    private boolean isViewAdapterIgnore(View view) {
        boolean isViewAdapterIgnore = false;
        try {
            // A view with NO_ID or without a resource name makes the lookup throw. That throw is
            // swallowed, and the view is not ignored.
            if (mViewAdapter != null && mViewAdapter.ignoreThisKey(view.getResources().getResourceName(view.getId())))
                isViewAdapterIgnore = true;
        } catch (Throwable e) {
        }
        return isViewAdapterIgnore;
    }

    private boolean isViewAdapterCare(View view) {
        boolean isViewAdapterCare = false;
        try {
            // A class match works even for views without an id. A key match needs an id that has a
            // resource name.
            if (mViewAdapter != null && (mViewAdapter.containsThisClass(view.getClass()) || (view.getId() != View.NO_ID && mViewAdapter.containsThisKey(view.getResources().getResourceName(view.getId())))))
                isViewAdapterCare = true;
        } catch (Throwable e) {
        }
        return isViewAdapterCare;
    }

    private boolean isViewAdapterHighPriorityKeyCare(View view) {
        boolean adapterCare = false;
        try {
            // Only an id key counts as high priority; a class match does not.
            if (null != mViewAdapter && view.getId() != View.NO_ID && mViewAdapter.containsThisKey((view.getResources().getResourceName(view.getId()))))
                adapterCare = true;
        } catch (Throwable e) {
        }
        return adapterCare;
    }

    /**
     * 判定指定坐标点是否落在View的区域范围内
     */
    private boolean isOverView(View v, int x, int y, Rect axisGlobal) {
        if (v == null) {
            return false;
        }

        // Overwrites axisGlobal with this view's global bounds. Rect.contains excludes the right
        // and bottom edges, so an x equal to the right edge misses.
        ViewUtil.computeGlobalAxisInfo(v, axisGlobal);
        return axisGlobal.contains(x, y);
    }

    private static class DetectArgs {
        /**
         * x, y and touchUp come from the caller. view and result are filled on the worker and read
         * on the main thread.
         */
        boolean touchUp;
        float x, y;
        View view;
        IWatcherResult result;

        public DetectArgs(float x, float y, boolean touchUp) {
            this.x = x;
            this.y = y;
            this.touchUp = touchUp;
        }
    }

}
