/*
 * Runs heat-map mode for the topmost app window as a single shared instance. openHeatMap walks the
 * top view tree and sorts views into React Native roots, WebViews and native views. It registers
 * one collector per source with a Distributors object and runs them on an IO worker. The
 * Distributors callbacks then merge every collector's page-key items into one request and post it
 * through the bound service. The HeatMapStruct is built off the main thread and HeatMapWindow is
 * shown on the main thread, with the loading window's canceled flag able to drop a late result at
 * each stage. The show and dismiss listeners reorder the sign and ball windows, switch the ball's
 * drag mode, and free the heat-map data on dismiss.
 */
package com.lantalio.qavpm.view.heatmap;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.lantalio.qavpm.bridge.JsBridge;
import com.lantalio.qavpm.bridge.RNBridge;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.request.HeatMapRequest;
import com.lantalio.qavpm.model.response.HeatMapResponse;
import com.lantalio.qavpm.utils.Distributors;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.view.AndroidExtension;
import com.lantalio.qavpm.view.LoadingWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.qav.QAVBallWindow;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.window.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HeatMapManager
        implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, Distributors.DistributorsCallback<HeatMapRequest.PageKey> {
    /**
     * Created on the first getInstance call; the Context given then is kept, and contexts passed
     * to later calls are ignored.
     */
    private static HeatMapManager instance;
    private HeatMapWindow mWindow;
    private Context mContext;
    private AndroidExtension mExtension;
    /**
     * The same list is handed to every distributor registered in openHeatMap and later to
     * newStruct; it is cleared at the start of each open.
     */
    private List<DrawViewData> mDataSource;

    private JsBridge mJsBridge;
    private RNBridge mRnBridge;
    /**
     * Built with this object as its callback, so onSuccess, onFailure and onDistributorComplete
     * below receive its results.
     */
    private Distributors mDistributors;

    private LoadingWindow mLoadingWindow;

    public static HeatMapManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HeatMapManager.class) {
                if (instance == null) {
                    instance = new HeatMapManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Windows are obtained once per instance, and this object listens to the heat-map window so
     * that onShow and onDismiss run on its visibility changes.
     */
    private HeatMapManager(Context context) {
        mContext = context;
        mWindow = HeatMapWindow.obtain(context);
        mLoadingWindow = LoadingWindow.obtain(context);
        mExtension = mWindow.getExtension();
        mDataSource = new ArrayList<DrawViewData>();
        mWindow.setOnShowListener(this);
        mWindow.setOnDismissListener(this);

        mJsBridge = new JsBridge();
        mRnBridge = new RNBridge();
        mDistributors = new Distributors(this);
    }

    public void toggle() {
        if (isOpen()) {
            closeHeatMap();
        } else {
            openHeatMap();
        }
    }

    /**
     * Returns as soon as the collection work is scheduled; the outcome arrives later through the
     * Distributors callbacks.
     */
    public void openHeatMap() {
        // 取出顶层的根视图
        View topView = WindowHelper.getInstance().getTopValidWindow(null);
        // With no top window the loading window is never shown, so nothing has to dismiss it.
        if (topView == null) {
            mExtension.showToastL("开启热力图失败,原因:没有找到最上层的View");
            return;
        } else {
            mLoadingWindow.show();
        }

        final List<View> reactView = new ArrayList<View>();
        final List<View> webView = new ArrayList<View>();
        final List<View> nativeView = new ArrayList<View>();
        deepView(topView, reactView, webView, nativeView);

        // Both are reset before registering, so entries and distributors from an earlier open are
        // not carried into this run.
        mDataSource.clear();
        mDistributors.reset();

        // All native views share one distributor together with the top view, while each WebView
        // and each React root gets its own: one WebView plus two React roots under a native layout
        // gives 1 + 1 + 2 = 4 distributors.
        if (!GroovyArrays.isEmpty(nativeView)) {
            mDistributors.register(new HeatMapDistributor.NativeDistributor(mDataSource, mExtension, topView, nativeView));
        }
        if (!GroovyArrays.isEmpty(webView)) {
            for (View v : webView) {
                mDistributors.register(new HeatMapDistributor.H5Distributor(mDataSource, mJsBridge, (WebView) v));
            }
        }

        if (!GroovyArrays.isEmpty(reactView)) {
            for (View v : reactView) {
                mDistributors.register(new HeatMapDistributor.ReactDistributor(mDataSource, v));
            }
        }
        // applyRun executes on an IO thread so collection stays off the UI thread, and the worker
        // unsubscribes itself after this single task.
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                Timber.d("work run thread(%d,%s)", Thread.currentThread().getId(), Thread.currentThread().getName());
                mDistributors.applyRun();
                worker.unsubscribe();
            }
        });
    }

    /**
     * 深度遍历视图树，把视图分为ReactNative根视图、WebView和原生视图
     *
     * @param view 当前view
     */
    void deepView(View view, List<View> reactViews, List<View> webViews, List<View> nativeViews) {
        // React roots and JS roots are tested before ViewGroup, so their children are never
        // visited; any other ViewGroup is recorded as native and then recursed. For example, a
        // FrameLayout holding a WebView and a TextView yields native [FrameLayout, TextView] and
        // web [WebView].
        if (mRnBridge.isReactNativeRootView(view)) {
            Timber.d("found react native !!!,%s", view.getClass().getName());
            reactViews.add(view);
        } else if (mJsBridge.isJSRootView(view)) {
            Timber.d("found webview !!! (%s)", view.getClass().getName());
            webViews.add(view);
        } else if (view instanceof ViewGroup) {
            nativeViews.add(view);
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = ((ViewGroup) view).getChildAt(i);
                deepView(child, reactViews, webViews, nativeViews);
            }
        } else {
            nativeViews.add(view);
        }
    }

    public void closeHeatMap() {
        mWindow.dismiss();
    }

    public boolean isOpen() {
        return mWindow.isShowing();
    }

    @Override
    public void onSuccess(List<Distributors.Distributor<HeatMapRequest.PageKey>> distributors) {
        Timber.d("所有任务执行完毕!");
        // If the user canceled the loading window during collection, no request is sent at all.
        if (mLoadingWindow.isCanceled()) {
            Timber.d("任务已经被取消!");
            return;
        }
        HeatMapRequest request = new HeatMapRequest();
        request.b = new HeatMapRequest.HeatMapData();
        request.b.pageKeys = new ArrayList<HeatMapRequest.PageKey>();

        // Every collector's items go under one page key named "NONE"; a distributor with a null
        // response contributes nothing.
        final HeatMapRequest.PageKey pageKey = new HeatMapRequest.PageKey();
        pageKey.key = "NONE";
        pageKey.items = new ArrayList<>();
        request.b.pageKeys.add(pageKey);

        GroovyArrays.each(distributors, new GroovyArrays.ArrayEach<Distributors.Distributor<HeatMapRequest.PageKey>>() {
            @Override
            public void each(Distributors.Distributor<HeatMapRequest.PageKey> data) {
                if (data.response != null) {
                    pageKey.items.addAll(data.response.items);
                }
            }
        });

        Timber.d("request json [%s]", request.dump());

        QAVRuntime
                .getInstance()
                .getBindService()
                .heatMap(request)
                .map(new Func1<HeatMapResponse, HeatMapWindow.HeatMapStruct>() {
                    @Override
                    public HeatMapWindow.HeatMapStruct call(HeatMapResponse response) {
                        Timber.d("request success!  response is (%s)", response.dump());
                        // A null result here, from missing data, no heats or an empty first heat,
                        // is turned into a toast by the subscriber. A RuntimeException thrown by
                        // newStruct when filtering leaves nothing goes to the error action
                        // instead.
                        if (response.data == null || GroovyArrays.isEmpty(response.data.heats) || GroovyArrays.isEmpty(GroovyArrays.first(response.data.heats).items)) {
                            return null;
                        } else {
                            return HeatMapWindow.newStruct(
                                    mWindow.getExtension().getDeviceInfo().width,
                                    mWindow.getExtension().getDeviceInfo().height,
                                    mDataSource,
                                    response
                            );
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HeatMapWindow.HeatMapStruct>() {
                    @Override
                    public void call(HeatMapWindow.HeatMapStruct struct) {
                        // Canceling can also happen while the request is in flight; in that case
                        // the result is dropped and the loading window is left as it is.
                        if (mLoadingWindow.isCanceled()) {
                            Timber.d("热力图已经被取消!");
                        } else if (struct == null) {
                            mWindow.getExtension().showToastL("热力图绘制失败!后端数据为空或存在问题!");
                            mLoadingWindow.dismiss();
                        } else {
                            mLoadingWindow.dismiss();
                            mWindow.setHeatMapStruct(struct);
                            mWindow.show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(mContext, "热力图绘制失败,原因: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
                        mLoadingWindow.dismiss();
                    }
                });
    }

    @Override
    public void onFailure(List<Distributors.Distributor<HeatMapRequest.PageKey>> failureDistributors) {
        // Each failed distributor becomes name_cause, and the entries are joined by "@", for
        // example "A_x@B_y".
        String errorMessage = "请求数据失败!原因:" + GroovyArrays.join(failureDistributors, "@",
                new GroovyArrays.ArrayNameTransform<Distributors.Distributor<HeatMapRequest.PageKey>>() {
                    @Override
                    public String transform(Distributors.Distributor<HeatMapRequest.PageKey> data) {
                        return data.runnable.getName() + "_" + data.getCause();
                    }
                });
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
        Timber.d("request onFailure %s", errorMessage);
        mLoadingWindow.dismiss();
    }

    @Override
    public void onDistributorComplete(int times, Distributors.Distributor<HeatMapRequest.PageKey> distributor) {
        // Only a failure that carries a cause is logged at error level; a failure without a cause
        // is logged like a success.
        if (!distributor.success && distributor.cause != null) {
            Timber.e(distributor.cause, "onDistributorComplete! (%s)", distributor.runnable.getName());
        } else {
            Timber.d("onDistributorComplete (%s)", distributor.runnable.getName());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Timber.d("关闭热力图");
        Toast.makeText(mContext, "已退出热力图模式...", Toast.LENGTH_SHORT).show();
        // After the map closes, the sign window and the ball are raised again, the ball becomes
        // draggable, and recycleFromMemory drops the struct and hides the sign overlay.
        SignWindow window = (SignWindow) WindowStack.findById(SignWindow.ID);
        if (window != null) {
            window.moveToTop();
        }
        QAVBallWindow qav = (QAVBallWindow) WindowStack.findById(QAVBallWindow.ID);
        if (qav != null) {
            qav.moveToTop();
            qav.setDragModeOpen();
        }

        mWindow.recycleFromMemory();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Timber.d("打开热力图");
        Toast.makeText(mContext, "已进入热力图模式...", Toast.LENGTH_SHORT).show();
        // The sign window is raised above the newly shown heat-map window, and the ball's drag
        // mode is closed while the map is visible.
        SignWindow window = (SignWindow) WindowStack.findById(SignWindow.ID);
        if (window != null) {
            window.moveToTop();
        }

        QAVBallWindow qav = (QAVBallWindow) WindowStack.findById(QAVBallWindow.ID);
        if (qav != null) {
            qav.moveToTop();
            qav.setDragModeClose();
        }
    }
}
