/*
 * Container activity that hosts one React Native module. onCreate registers the activity with
 * QActivityStackManager, builds a full-screen FrameLayout holding an invisible ReactRootView and a
 * loading dialog, then reads hybridid, module and initProps from the intent and starts the module
 * through the inherited initReactInstanceManager. Callbacks from that helper show and hide the
 * dialog and reveal the root view. On first creation they also slide the view in from the right
 * and, when the slide ends, close the page stored under the pop-then-push token. Any error shows a
 * toast, sets ACTIVITY_FAILURE and finishes. The hybrid id and loading flag survive re-creation,
 * and onDestroy returns the class to the pool.
 */
package com.lantalio.react.base.stack;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.react.ReactRootView;
import com.lantalio.react.QReactNative;
import com.lantalio.react.base.QReactActivity;
import com.lantalio.react.base.QReactHelperCreatCallback;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.qrnlib.R;
import com.lantalio.react.utils.HybridUseCache;
import com.lantalio.react.utils.InitUtil;
import com.lantalio.react.views.QProgressDialog;
import com.cyvabex.core.log.Timber;
import com.cyvabex.core.util.DisplayUtil;

/**
 * 承载YReactNative的通用Activity页面
 *
 */
public class QReactFrameBaseActivity extends QReactActivity {

    /**
     * Comes from the intent or from saved state and is used for the cache checks.
     */
    private String mHybridId;
    private ReactRootView mReactRootView;
    private Dialog progressDialog;
    /**
     * True only when the intent asks for loading (default true) and hasCache reports no cache.
     * Every show and dismiss of the dialog checks this flag.
     */
    private boolean shouldShowLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Moves this container class from the transfer stack to the used stack. onDestroy reverses
        // this.
        QActivityStackManager.getInstance().signUsed(this);
        InitUtil.initActivityWindowSetting(this);
        initViews();
        if (null == savedInstanceState) {
            processOnCreateFromNew(getIntent().getExtras());
        } else {
            mHybridId = savedInstanceState.getString("hybridid");
            // Same rule as a fresh start: true only when the saved flag is true and hasCache is
            // false. For example, saved true with no cache gives true. processOnCreateFromNew is
            // not run on restore.
            shouldShowLoadingDialog = !savedInstanceState.getBoolean("showLoading", true)
                    || hasCache(mHybridId)
                    ? false
                    : true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches through the inherited helper with callbacks like the creation path. The
        // difference is that a shown root view only dismisses the dialog, with no slide-in or
        // pop-then-push.
        onResume(
                QGlobalEnv.getInstance().getApplication(),
                mReactRootView,
                new QReactHelperCreatCallback() {
                    @Override
                    public void onCreateStarted() {
                        Timber.tag("YRN").d("onCreateStarted");
                        if (shouldShowLoadingDialog) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onReactRootViewShown(ReactRootView view) {
                        Timber.tag("YRN").d("onViewShown");
                        if (shouldShowLoadingDialog) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onReactRootViewAttached(ReactRootView view) {
                        Timber.tag("YRN").d("onViewAttached");
                        // 判断是否为本页面的RootView
                        if (mReactRootView == view) {
                            // The root view starts invisible in initViews and is revealed here.
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(final String errStr) {
                        postErrorOperationOnUIThread(errStr);
                    }
                });
    }

    /**
     * 首次Activity创建时的操作
     *
     * @param extras 传递进来的参数
     */
    private void processOnCreateFromNew(Bundle extras) {
        // With no extras there is nothing to load, so the page ends with ACTIVITY_FAILURE.
        if (null == extras) {
            setResult(QReactNative.ACTIVITY_FAILURE);
            finish();
            return;
        }
        mHybridId = extras.getString("hybridid");
        // 判断对应的缓存是否有效，若无效，则关闭本Activity
        HybridUseCache cacheUtil = HybridUseCache.getInstance();
        // An invalid cache entry closes the page without setting a result, before the module name
        // is read.
        if (!cacheUtil.isValid(mHybridId)) {
            finish();
            return;
        }
        // 如果存在的话，则设置缓存的使用标记
        cacheUtil.setTag(mHybridId);

        String moduleName = extras.getString("module");
        Bundle initProps = extras.getBundle("initProps");
        // For example, with no showLoading extra and no cache this is true, so the dialog appears
        // on onCreateStarted.
        shouldShowLoadingDialog = extras.getBoolean("showLoading", true) && !hasCache(mHybridId);

        // If either value is empty, the page ends with ACTIVITY_FAILURE and the React instance is
        // never started.
        if (TextUtils.isEmpty(mHybridId) || TextUtils.isEmpty(moduleName)) {
            setResult(QReactNative.ACTIVITY_FAILURE);
            finish();
        } else {
            if (null == initProps) {
                initProps = new Bundle();
            }
            // Token of the page to close once this one has slid in. It is null when initProps
            // carry none.
            final String popThenPushToken = initProps.getString("__qrn_ptp_token");
            initReactInstanceManager(
                    QGlobalEnv.getInstance().getApplication(),
                    mReactRootView,
                    mHybridId,
                    moduleName,
                    initProps,
                    true,
                    new QReactHelperCreatCallback() {
                        @Override
                        public void onCreateStarted() {
                            Timber.tag("YRN").d("onCreateStarted");
                            if (shouldShowLoadingDialog) {
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onReactRootViewShown(final ReactRootView view) {
                            Timber.tag("YRN").d("onViewShown");
                            if (shouldShowLoadingDialog) {
                                progressDialog.dismiss();
                            }
                            // The slide-in runs only on this creation path, and pop-then-push
                            // waits for it to end.
                            processTranslateAnimationAndPopThenPush(view, popThenPushToken);
                        }

                        @Override
                        public void onReactRootViewAttached(ReactRootView view) {
                            Timber.tag("YRN").d("onViewAttached");
                            // 判断是否为本页面的RootView
                            if (mReactRootView == view) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(final String errStr) {
                            postErrorOperationOnUIThread(errStr);
                        }
                    });
        }
    }

    private void processPopThenPush(String popThenPushToken) {
        // An empty or unknown token, or a page that was already collected, changes nothing.
        if (!TextUtils.isEmpty(popThenPushToken)) {
            Activity act = QActivityStackManager.getInstance().getPendingActivityByToken(popThenPushToken);
            if (null != act) {
                // Removes the token from the pending map, then closes the waiting page without a
                // transition animation.
                QActivityStackManager.getInstance().removePendingActivityByToken(popThenPushToken);
                act.finish();
                act.overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public ReactRootView getRootView() {
        return mReactRootView;
    }

    private void initViews() {
        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        // On API 19 and above the container fits system windows, and its top margin is reduced by
        // the status bar height, which pulls it up under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            container.setFitsSystemWindows(true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.topMargin -= DisplayUtil.getDisplayStatusBarHeight(this);
            container.setLayoutParams(layoutParams);
        }

        mReactRootView = new ReactRootView(this);
        // Stays hidden until onReactRootViewAttached matches this view or the slide-in starts.
        mReactRootView.setVisibility(View.INVISIBLE);
        container.addView(mReactRootView);

        progressDialog = new QProgressDialog(this, R.style.AlertViewStyle);
        // Cancelling the loading dialog, for example with back, ends the page with
        // ACTIVITY_CANCLE.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.dismiss();
                setResult(QReactNative.ACTIVITY_CANCLE);
                finish();
            }
        });
    }

    /**
     * 在UI线程中执行由创建Native View失败的操作
     *
     * @param tips 失败提示语
     */
    private void postErrorOperationOnUIThread(final String tips) {
        // Helper callbacks may arrive off the main thread, so the dialog, toast and finish are
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldShowLoadingDialog) {
                    progressDialog.dismiss();
                }
                // In native debug the raw error text is shown. Other builds show a fixed generic
                // message.
                if (QGlobalEnv.getInstance().isNativeDebug()) {
                    Toast.makeText(QReactFrameBaseActivity.this, tips, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QReactFrameBaseActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
                setResult(QReactNative.ACTIVITY_FAILURE);
                finish();
            }
        });
    }

    /**
     * 处理从右侧平移进入动画，并在动画结束后处理pop然后立即push操作
     *
     * @param view              需要进行动画处理的View
     * @param popThenPushToken  pop然后立即push的token
     */
    private void processTranslateAnimationAndPopThenPush(final View view, final String popThenPushToken) {
        if (null != view) {
            final DisplayMetrics dm = getResources().getDisplayMetrics();
            // Starts one screen width to the right and moves to 0 over 200 ms. On a 1080 px wide
            // screen the view travels 1080 px.
            TranslateAnimation animation = new TranslateAnimation(dm.widthPixels, 0, 0, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                    // The view is made visible and given a white background as the slide begins.
                    view.setBackgroundColor(Color.WHITE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    processPopThenPush(popThenPushToken);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these keys back when the activity is re-created.
        outState.putBoolean("showLoading", shouldShowLoadingDialog);
        outState.putString("hybridid", mHybridId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Returns this container class to the free pool so assign can hand it out again.
        QActivityStackManager.getInstance().unassign(this);
        if (mReactRootView != null) {
            mReactRootView = null;
        }
        // Dismisses the dialog only if this page used it and it is still showing as the activity
        // goes away.
        if (shouldShowLoadingDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
