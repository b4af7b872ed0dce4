/*
 * A floating window with two panels: a login form (user, code, send-code and confirm buttons) and
 * a logout view showing the current user. LoginSchedule owns the logic: on create and on every
 * start it sets the status and user, and clicks are forwarded to it. The window keeps the buttons'
 * enabled state in step with the input fields, and runs the per-second send-code countdown that
 * the schedule starts and stops. The user and code accessors throw until a status has been set.
 */
package com.lantalio.qavpm.view.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalio.qavpm.R;
import com.lantalio.qavpm.delegate.TextWatcherDelegate;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.utils.ViewUtils;
import com.lantalio.qavpm.view.AnimationWindow;
import com.lantalio.qavpm.view.WindowDecorView;
import com.lantalio.qavpm.view.manager.WindowStack;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginWindow extends AnimationWindow implements View.OnClickListener {

    /**
     * Login shows the input form and Logout shows the signed-in user.
     */
    public enum Status {
        Login,
        Logout
    }

    /**
     * Length of the send-code countdown in seconds.
     */
    private static final int MAX_TIME = 60;

    private static final String TEXT_SEND_CODE = "发送验证码";

    private static final String SEND_CODE_FORMATE = "倒计时%s秒";

    /**
     * Passed to WindowStack by obtain as this window's id.
     */
    public static final int ID = Ids.generateWindowId();

    private View mImgClose;

    /**
     * Non-null while a countdown runs. The user-field watcher reads it to keep send disabled
     * during the countdown.
     */
    private Subscription mSubscriptionTimer;

    /**
     * Null until LoginSchedule.onCreate sets it. checkForThrows guards the accessors against that.
     */
    private Status mStatus;

    private LoginSchedule mSchedule = new LoginSchedule(this);

    // 登录相关
    private View mViewLogin;

    private EditText mViewLoginUser;

    private EditText mViewLoginCode;

    private TextView mViewLoginSendCode;

    private TextView mViewLoginConfirm;

    // 注销相关
    private View mViewLogout;

    private TextView mViewLogoutUser;

    private TextView mViewLogoutLogout;

    public LoginWindow(Context context) {
        super(context);
    }

    /**
     * findView must come before mSchedule.onCreate, which writes into these views. The watchers
     * are added after the prefill, so a prefilled user id does not pass the dot check. Its send
     * button stays enabled only because the id is not empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_qavpm_window_login);
        findView();

        mSchedule.onCreate();
        if (TextUtils.isEmpty(getUserId())) {
            setViewEnabledSendCode(false);
        }
        setViewEnabledConfirm(false);

        mViewLoginUser.addTextChangedListener(new TextWatcherDelegate() {
            @Override
            public void afterTextChanged(Editable s) {
                String user = mExtension.charSequenceToString(s);
                // Send needs no running countdown and a user containing a dot that is not the last
                // character. For example, "a.b" enables it, while "ab" and "ab." do not.
                setViewEnabledSendCode((null == mSubscriptionTimer
                        && !TextUtils.isEmpty(user) && user.contains(".") && !user.endsWith(".")));
            }
        });

        mViewLoginCode.addTextChangedListener(new TextWatcherDelegate() {
            @Override
            public void afterTextChanged(Editable s) {
                // Confirm turns on only for exactly 6 characters of code.
                setViewEnabledConfirm(null != s && s.length() == 6);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSchedule.onStart();
    }

    private void findView() {
        mImgClose = $(R.id.atom_qavpm_close);

        mViewLogout = $(R.id.atom_qavpm_view_logout);
        mViewLogoutUser = $(R.id.atom_qavpm_view_logout_user);
        mViewLogoutLogout = $(R.id.atom_qavpm_view_logout_logout);

        mViewLogin = $(R.id.atom_qavpm_view_login);
        mViewLoginUser = $(R.id.atom_qavpm_view_login_user);
        mViewLoginCode = $(R.id.atom_qavpm_view_login_code);
        mViewLoginSendCode = $(R.id.atom_qavpm_view_login_sendcode);
        mViewLoginConfirm = $(R.id.atom_qavpm_view_login_confirm);

        // Hands these four clickable views and this window to mExtension.bind. onClick below tells
        // them apart by id.
        mExtension.bind(this, mImgClose, mViewLogoutLogout,
                mViewLoginSendCode, mViewLoginConfirm);
    }

    /**
     * Visibility is switched only when the status actually changes, so repeated calls from onStart
     * cost nothing.
     */
    public void setStatus(Status status) {
        if (mStatus != status) {
            mStatus = status;
            ViewUtils.setOrGone(mViewLogin, mStatus == Status.Login);
            ViewUtils.setOrGone(mViewLogout, mStatus == Status.Logout);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mImgClose.getId()) {
            dismiss();
        } else if (id == mViewLogoutLogout.getId()) {
            mSchedule.logout();
        } else if (id == mViewLoginSendCode.getId()) {
            mSchedule.sendCode();
        } else if (id == mViewLoginConfirm.getId()) {
            mSchedule.login();
        }
    }

    /**
     * Reads the field of the visible panel: the input in Login, the label in Logout. A status
     * outside both throws.
     */
    public String getUserId() {
        checkForThrows();

        String id;
        if (mStatus == Status.Login) {
            id = mExtension.charSequenceToString(mViewLoginUser.getText());
        } else if (mStatus == Status.Logout) {
            id = mExtension.charSequenceToString(mViewLogoutUser.getText());
        } else {
            throw new RuntimeException("不可预知的状态值!");
        }

        return id;
    }

    /**
     * An empty id leaves the field unchanged, so a missing id never blanks text the user typed.
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        checkForThrows();
        if (mStatus == Status.Login) {
            mViewLoginUser.setText(userId);
        } else if (mStatus == Status.Logout) {
            mViewLogoutUser.setText(userId);
        }
    }

    /**
     * Only the Login panel has a code field, so any other status throws.
     */
    public String getCode() {
        checkForThrows();

        if (mStatus != Status.Login) {
            throw new RuntimeException("不可预知的状态值!");
        }

        return mExtension.charSequenceToString(mViewLoginCode.getText());
    }

    public void setViewEnabledSendCode(boolean enabledConfirm) {
        mExtension.setViewEnabled(mViewLoginSendCode, enabledConfirm);
    }

    public void setViewEnabledConfirm(boolean enabledConfirm) {
        mExtension.setViewEnabled(mViewLoginConfirm, enabledConfirm);
    }

    private void checkForThrows() {
        if (null == mStatus) {
            throw new RuntimeException("必须设置当前View的状态!");
        }
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Values from interval are already on the main thread when map runs, which makes the setText
     * call legal. Tick 0 shows 60, tick 59 shows 1, and tick 60 maps to true, which stops the
     * timer. Any earlier countdown is cancelled first so two tickers never overlap.
     */
    public void startTimer() {
        cancelBeforeSubscribe(mSubscriptionTimer);
        mSubscriptionTimer = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        boolean end;
                        if (aLong >= MAX_TIME) {
                            end = true;
                        } else {
                            mViewLoginSendCode.setText(String.format(SEND_CODE_FORMATE, MAX_TIME - aLong));
                            end = false;
                        }

                        return end;
                    }
                })
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onNext(Boolean end) {
                        if (end) {
                            stopTimer();
                        }
                    }
                });
    }

    /**
     * Used both at the end of the countdown and after a failed send. It restores the label and
     * enables the button directly.
     */
    public void stopTimer() {
        cancelBeforeSubscribe(mSubscriptionTimer);
        mSubscriptionTimer = null;
        mViewLoginSendCode.setText(TEXT_SEND_CODE);
        mViewLoginSendCode.setEnabled(true);
    }

    private void cancelBeforeSubscribe(Subscription subscription) {
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected WindowDecorView initDecorView(Context context) {
        WindowDecorView view = super.initDecorView(context);
        // Gives the window a partly transparent black backdrop behind its content.
        view.setBackgroundColor(Color.parseColor("#c0000000"));
        return view;
    }

    /**
     * Passes WindowStack a maker that builds a new LoginWindow and reports ID.
     */
    public static LoginWindow obtain(final Context context) {
        return WindowStack.obtain(new WindowStack.Maker<LoginWindow>() {
            @Override
            public LoginWindow createWindow() {
                return new LoginWindow(context);
            }

            @Override
            public int windowId() {
                return ID;
            }
        });
    }
}
