/*
 * Links the current activity and a shared ViewWatcher to the overlay windows. attachNew creates
 * the sign window and the floating ball once through WindowStack, and registerActivity wraps each
 * activity's window callback so that focus changes choose the root view the watcher inspects. The
 * watcher reports back through onOverView and onDeviteView. While this helper is subscribed to an
 * IWatcherResult, nofity posts SignData to a main-looper handler, and that handler draws it on the
 * sign window. The same handler also runs the delayed update check and the timed clearing of the
 * heat-map tip.
 */
package com.lantalio.qavpm.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.listener.DetectViewListener;
import com.lantalio.qavpm.listener.ProxyWindowCallback;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.permssion.PermissionChecker;
import com.lantalio.qavpm.update.UpdateManager;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.utils.WindowUtils;
import com.lantalio.qavpm.view.KanbanWindow;
import com.lantalio.qavpm.view.heatmap.HeatMapManager;
import com.lantalio.qavpm.view.login.LoginWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.qav.QAVBallWindow;
import com.lantalio.qavpm.view.sign.SignView;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.watcher.ViewWatcher;
import com.lantalio.qavpm.watcher.result.IWatcherResult;
import com.lantalio.qavpm.window.WindowHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class CoreManagerHelper implements DialogInterface.OnDismissListener, Handler.Callback, DetectViewListener, IWatcherResult.NotifyListener {
    /**
     * These message codes are handled by handleMessage; only MSG_CLOSE_TIP_ON_HEATMAP is ever
     * cancelled, through removeCloseMessage.
     */
    public static final int MSG_SIGN_UPDATE = 0;
    public static final int MSG_CHECK_UPDATE = 1;
    public static final int MSG_CLOSE_TIP_ON_HEATMAP = 2;

    /**
     * Set by onOverView(touchUp=false) and cleared on touch up or deviation; handleMessage drops
     * sign updates posted while it is false.
     */
    private boolean mWatcherResultSubscribed = false;

    private ViewWatcher watcher = new ViewWatcher(null);

    private SignWindow signWindow;

    /**
     * Held weakly so a finished activity is not kept alive; getCurrentActivity may therefore
     * return null.
     */
    private WeakReference<Activity> curActWR;

    private KanbanWindow mWindow;

    private QAVBallWindow mQAVBallWindow;

    private IWatcherResult mWatcherResult;

    private Handler mHandler;

    public CoreManagerHelper() {
        watcher.setDetectViewListener(this);
        // A main-looper handler, so signing, update checks and tip clearing run on the UI thread
        // whichever thread posts them.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Calls are not deduplicated; each one queues another check.
     */
    public void requestCheckUpdate(long delay) {
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, delay);
    }

    /**
     * Runs on every resume; after the first call both window fields stay set, so later calls only
     * restore windows and hide the sign window.
     */
    public void attachNew(final Activity act) {
        // clear leftover windows and restore the kept ones
        WindowStack.clearCorpse();
        WindowStack.restoreFromMemory();

        // sign must be bottom of all windows except toast
        if (signWindow == null) {
            // Application context is used so the window does not hold the activity.
            signWindow = WindowStack.obtain(new WindowStack.Maker<SignWindow>() {
                @Override
                public SignWindow createWindow() {
                    return new SignWindow(act.getApplicationContext());
                }

                @Override
                public int windowId() {
                    return SignWindow.ID;
                }
            });
            signWindow.show();
        }

        // Hidden on each attach; content only appears through later sign calls.
        signWindow.setVisibility(View.INVISIBLE);

        if (mQAVBallWindow == null) {
            // The permission check is made only just before the ball window is first created.
            PermissionChecker.checkPermissionOnce(act);
            mQAVBallWindow = WindowStack.obtain(new WindowStack.Maker<QAVBallWindow>() {
                @Override
                public QAVBallWindow createWindow() {
                    return new QAVBallWindow(act.getApplicationContext());
                }

                @Override
                public int windowId() {
                    return QAVBallWindow.ID;
                }
            });

            // The ball gets the shared watcher, whose detection results come back here through
            // onOverView and onDeviteView.
            mQAVBallWindow.setWatcher(watcher);
            mQAVBallWindow.show();
        }

        Timber.d("attach new end!");
    }

    public void update(View rootView) {
        watcher.update(rootView);
    }

    /**
     * 记录当前的Activity
     *
     * @param activity 当前的Activity
     */
    public void recordCurrentActivity(Activity activity) {
        // A new reference is made only when the activity differs, so repeated calls with the same
        // activity are no-ops.
        if (curActWR == null || curActWR.get() != activity) {
            curActWR = new WeakReference<>(activity);
        }
    }
    
    public void registerActivity(final Activity activity) {
        // Fills the runtime status bar height from the previously recorded activity while the
        // height is still 0.
        if(QAVRuntime.getInstance().getStatusBarHeight() == 0 && curActWR != null){
            QAVRuntime.getInstance().setStatusBarHeight(ViewUtil.getStatusBarHeight(curActWR.get()));
        }
        // One proxy per activity: a resumed activity keeps the one it already has.
        if (activity.getWindow().getCallback() instanceof ProxyWindowCallback) {
            return;
        }
        final Activity occurActivity = activity;
        // The proxy wraps the existing callback, so super still forwards events to it; only focus
        // changes are added on top.
        activity.getWindow().setCallback(new ProxyWindowCallback(activity.getWindow().getCallback()) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                Timber.d("onWindowFocusChanged, hasFocus: %s, occurActivity: %s, currentActivity: %s",
                            hasFocus,
                            occurActivity,
                            getCurrentActivity());

                // Gaining focus makes this activity current and its decor view the watcher's root.
                if (hasFocus) {
                    recordCurrentActivity(occurActivity);
                    watcher.update(occurActivity.getWindow().getDecorView());
                } else {
                    // On focus loss the newest dialog or popup view becomes the root; with none,
                    // the watcher falls back to the current activity's decor view.
                    List<View> windowViews = WindowHelper.getInstance().getDialogAndPopupWindowFromWindowManager(null);
                    View topLayerView = WindowUtils.getRecentView(windowViews);
                    if (topLayerView != null) {
                        watcher.update(topLayerView);
                    } else if (getCurrentActivity() != null) {
                        watcher.update(getCurrentActivity().getWindow().getDecorView());
                    }
                }
            }
        });
    }

    /**
     * Puts back the original callback so the proxy and the activity it captured are dropped.
     */
    public void unRegisterActivity(final Activity activity){
        Window window = activity.getWindow();
        if(window.getCallback() instanceof ProxyWindowCallback){
            window.setCallback(((ProxyWindowCallback) window.getCallback()).getOriginCallback());
        }
    }

    public Activity getCurrentActivity() {
        return curActWR == null ? null : curActWR.get();
    }

    public void sign(SignView.SignData data) {
        if (signWindow != null) {
            signWindow.sign(data);
        }
    }

    void removeCloseMessage() {
        if (mHandler.hasMessages(MSG_CLOSE_TIP_ON_HEATMAP)) {
            mHandler.removeMessages(MSG_CLOSE_TIP_ON_HEATMAP);
        }
    }

    public void unSign() {
        if (signWindow != null) {
            signWindow.unSign();
        }
    }

    /**
     * Only the current activity triggers detaching, so pausing an activity that was already
     * replaced leaves the windows alone.
     */
    public void detachAllIfNeed(Activity activity) {
        if (activity == getCurrentActivity()) {
            detachAll();
        }
    }

    public void detachAll() {
        // Windows sent back here are brought back by restoreFromMemory in the next attachNew.
        WindowStack.backToMemory();
    }

    @Override
    public void nofity(IWatcherResult.NotifyEvent event) {
        if(QAVRuntime.getInstance().getStatusBarHeight() == 0 && curActWR != null){
            QAVRuntime.getInstance().setStatusBarHeight(ViewUtil.getStatusBarHeight(curActWR.get()));
        }
        // The event becomes SignData now and is drawn later on the main thread, only if the
        // subscription is still active.
        Message.obtain(mHandler, MSG_SIGN_UPDATE, SignView.SignData.createBy(event)).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SIGN_UPDATE:
                Timber.d("现在开始处理[MSG_SIGN_UPDATE]的任务,当前标识为(%s)", mWatcherResultSubscribed);
                if (mWatcherResultSubscribed) {
                    sign((SignView.SignData) msg.obj);
                }
                break;

            case MSG_CHECK_UPDATE:
                Timber.d("现在开始处理[MSG_CHECK_UPDATE]的任务");
                processUpdate();
                break;

            case MSG_CLOSE_TIP_ON_HEATMAP:
                if (HeatMapManager.getInstance(ContextHolder.getContext()).isOpen()) {
                    unSign();
                }
                break;

            default:
                break;
        }
        // Every message, unknown codes included, is reported as handled.
        return true;
    }

    private void processUpdate() {
        // With no live activity yet, the check retries every 2000 ms until one has been recorded.
        if (curActWR == null || curActWR.get() == null) {
            requestCheckUpdate(2000L);
        } else {
            UpdateManager.create(curActWR.get())
                    .checkForUpdate();
        }
    }

    @Override
    public void onOverView(View view, IWatcherResult watcherResult, boolean touchUp) {
        Timber.i("QAVPM -> onOverView, touchUp: %s", touchUp);
        // Pointer still down: subscribe to the result for sign updates and cancel any pending
        // heat-map clear so the tip stays.
        if (!touchUp) {
            if (HeatMapManager.getInstance(view.getContext()).isOpen()) {
                removeCloseMessage();
            }
            watcherResult.notifyMe(this);
            mWatcherResult = watcherResult;
            mWatcherResultSubscribed = true;
        } else {
            // Touch up ends the subscription first, so no further sign updates are drawn.
            if (mWatcherResult != null) {
                mWatcherResult.dontNotifyMe(this);
                mWatcherResult = null;
                mWatcherResultSubscribed = false;
            }

            // Heat map open: the sign stays for 3000 ms; removing first keeps only one timer
            // pending, and the message unsigns only if the heat map is still open then.
            if (HeatMapManager.getInstance(view.getContext()).isOpen()) {
                removeCloseMessage();
                mHandler.sendEmptyMessageDelayed(MSG_CLOSE_TIP_ON_HEATMAP, 3 * 1000);
            } else {
                unSign();
                // Not logged in: show a prompt and the login window instead of the board.
                if (!QAVRuntime.getInstance().isLogin()) {
                    Toast.makeText(view.getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    LoginWindow.obtain(view.getContext()).show();
                } else {
                    Context ctx = view.getContext().getApplicationContext();
                    // The ball is hidden while the board shows, and onDismiss makes it visible
                    // again. mWatcherResult is kept, but the subscribed flag stays false.
                    mQAVBallWindow.setVisibility(View.INVISIBLE);
                    mWatcherResult = watcherResult;
                    mWindow = KanbanWindow.obtain(ctx, watcherResult);
                    mWindow.setOnDismissListener(this);
                    mWindow.show();
                }

            }
        }
    }

    @Override
    public void onDeviteView() {
        // Leaving the view ends any subscription just like a touch up, then clears the sign.
        if (mWatcherResult != null) {
            mWatcherResult.dontNotifyMe(this);
            mWatcherResult = null;
            mWatcherResultSubscribed = false;
        }

        unSign();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Relies on the ball window created in attachNew.
        mQAVBallWindow.setVisibility(View.VISIBLE);
        mWindow = null;
        unSign();
    }

}
