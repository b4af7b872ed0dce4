/*
 * Drives the login dialog: it decides which panel the window shows, requests a verification code,
 * exchanges user and code for a token, and clears the token on logout. Network calls run on the io
 * scheduler and deliver results on the main thread, where they update the window and the shared
 * QAVRuntime settings. Each kind of request keeps one subscription, and any earlier one is
 * cancelled before a new request starts. The last user id entered is kept in local storage so a
 * later show can fill it in when the runtime has none.
 */
package com.lantalio.qavpm.view.login;

import android.text.TextUtils;

import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.response.login.LoginResponse;
import com.lantalio.qavpm.retrofit.LoginService;
import com.lantalio.qavpm.utils.Storage;
import com.lantalio.qavpm.view.schedule.DialogSchedule;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginSchedule extends DialogSchedule<LoginWindow> {

    private static final String KEY_USER_ID = "user.id";

    /**
     * Taken from the runtime singleton once, when the schedule is constructed.
     */
    private LoginService mLoginService = QAVRuntime.getInstance().getLoginService();

    private Subscription mSubscriptionCode;

    private Subscription mSubscriptionToken;

    /**
     * Storage named after this class's simple name; it holds only the last user id under
     * KEY_USER_ID.
     */
    private Storage mStorage;

    public LoginSchedule(LoginWindow dialog) {
        super(dialog);
        mStorage = Storage.newStorage(ContextHolder.getContext(), getClass().getSimpleName());
    }

    /**
     * The runtime id comes first and the stored id is only a fallback. The Login panel shows
     * unless both token and id are present. setStatus must run before setUserId, because setUserId
     * throws while the window has no status.
     */
    public void onCreate() {
        String token = QAVRuntime.getInstance().getToken();
        String id = QAVRuntime.getInstance().getRtxId();

        if (TextUtils.isEmpty(id)) {
            id = mStorage.getString(KEY_USER_ID, null);
        }

        LoginWindow.Status status;
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(id)) {
            status = LoginWindow.Status.Login;
        } else {
            status = LoginWindow.Status.Logout;
        }
        mDialog.setStatus(status);
        mDialog.setUserId(id);
    }

    /**
     * The window is kept between shows, so each show picks the panel and the user again: the token
     * may have been issued or cleared since.
     */
    public void onStart() {
        onCreate();
    }

    /**
     * Only the token is cleared, so the runtime id stays. The next onCreate therefore shows the
     * Login panel with that id already filled in.
     */
    public void logout() {
        QAVRuntime.getInstance().setToken(null);
        QAVRuntime.getInstance().saveLocalConf();
        mDialog.setStatus(LoginWindow.Status.Login);
        mDialog.getExtension().showToast("注销成功!");
    }

    public void sendCode() {
        String userId = mDialog.getUserId();
        if (TextUtils.isEmpty(userId)) {
            mDialog.getExtension().showToast("QTalk名称不能为空");
            return;
        }

        // 保存用户ID
        mStorage.putString(KEY_USER_ID, userId);
        // Re-enabled by onError or a refused send, or by stopTimer when the countdown ends.
        mDialog.setViewEnabledSendCode(false);
        // Cancelling drops a pending earlier request, so its callbacks can no longer touch the
        // dialog.
        cancelBeforeSubscription(mSubscriptionCode);
        mSubscriptionCode = mLoginService.sendVerifyCode(userId.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                        mSubscriptionCode = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSubscriptionCode = null;
                        mDialog.setViewEnabledSendCode(true);
                        Timber.e(e, "下发验证码失败!");
                        mDialog.getExtension().showToast(e.getMessage());
                        // stopTimer also re-enables the send button and restores its label.
                        mDialog.stopTimer();
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        // A non-zero status_id is a refusal from the server: its code and message
                        // are shown and the user can send again. Zero starts the 60-second
                        // countdown, which keeps the button disabled.
                        if (loginResponse.status_id != 0) {
                            mDialog.getExtension().showToastL(String.format("code: %s, msg: %s",
                                    loginResponse.status_id, loginResponse.msg));
                            mDialog.setViewEnabledSendCode(true);
                        } else {
                            mDialog.getExtension().showToast("验证码下发成功");
                            // 发送验证码后, 开始倒计时60s
                            mDialog.startTimer();
                        }
                    }
                });
    }

    public void login() {
        final String userId = mDialog.getUserId();
        final String code = mDialog.getCode();

        if (TextUtils.isEmpty(userId)) {
            mDialog.getExtension().showToast("QTalk名称不能为空!");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            mDialog.getExtension().showToast("验证码不能为空!");
            return;
        }

        // Confirm stays disabled until the request errors or completes; both paths turn it back
        // on.
        mDialog.setViewEnabledConfirm(false);
        cancelBeforeSubscription(mSubscriptionToken);
        // Hides the soft keyboard so the result toasts are not covered.
        mDialog.getExtension().hideSoftInputWindow(mDialog.getRootView().getWindowToken());

        final String rtxIdF  = userId.trim();
        final String vCodeF  = code.trim();
        mSubscriptionToken = mLoginService.getToken(rtxIdF, vCodeF)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginResponse>() {
                    @Override
                    public void call(LoginResponse loginResponse) {

                        // A refusal only shows the server's code and message. Confirm comes back
                        // through the completion callback.
                        if (loginResponse.status_id != 0) {
                            mDialog.getExtension().showToastL(String.format("code: %s, msg: %s",
                                    loginResponse.status_id, loginResponse.msg));
                        } else {
                            mDialog.getExtension().showToast("登录成功!");
                            // The token and the trimmed id are stored together and persisted. The
                            // dialog then switches to the Logout panel before it closes, so a
                            // later show starts consistent.
                            QAVRuntime.getInstance().setToken(loginResponse.data.token);
                            QAVRuntime.getInstance().setRtxId(rtxIdF);
                            QAVRuntime.getInstance().saveLocalConf();

                            mDialog.setStatus(LoginWindow.Status.Logout);
                            mDialog.dismiss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mSubscriptionToken = null;
                        mDialog.setViewEnabledConfirm(true);
                        mDialog.getExtension().showToastL(throwable.getMessage());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        mDialog.setViewEnabledConfirm(true);
                        mSubscriptionToken = null;
                    }
                });
    }

    /**
     * Skips null or finished subscriptions, so it can be called with a field that has never been
     * set.
     */
    private void cancelBeforeSubscription(Subscription subscription) {
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
