/*
 * Keeps process-wide runtime state: saved credentials, the selected server host, two service
 * clients and screen size. init must run first, since getInstance returns null until it has. The
 * constructor loads saved preferences, then builds the services and measures the screen. Changing
 * the host rebuilds the bind service at once, but the setters only change memory, and
 * saveLocalConf must be called to write the token, rtx id and host back.
 */
package com.lantalio.qavpm.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lantalio.qavpm.flavor.PickViewAdapter;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.retrofit.BindService;
import com.lantalio.qavpm.retrofit.LoginService;
import com.lantalio.qavpm.utils.RetrofitUtils;
import com.lantalio.qavpm.utils.ViewUtil;

public class QAVRuntime {

    /**
     * Null until init is called; each later init call replaces it with a fresh object.
     */
    private static QAVRuntime instance = null;

    private Application application;

    private BindService bindService;
    private LoginService loginService;

    private String token;
    private String rtxId;
    private String hostQAV;

    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;

    private PickViewAdapter pickViewAdapter;

    public static QAVRuntime getInstance() {
        return instance;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    private QAVRuntime(Application app) {
        this.application = app;

        // Must run after application is set, because it reads preferences through it, and before
        // the services, because bindService uses the loaded host.
        loadLocalConf();

        //初始化bindService
        bindService = RetrofitUtils.getServiceUseRx(hostQAV, BindService.class);
        //初始化loginService
        loginService = RetrofitUtils.getServiceUseRx(Constants.HOST_LOGIN, LoginService.class);

        //获取宽高
        screenWidth = ViewUtil.getScreenWidth(application);
        screenHeight = ViewUtil.getScreenHeight(application);

        Timber.d("QAVPM -> screenWidth: %s, screenHeight: %s", screenWidth, screenHeight);
    }

    /**
     * ========== 初始化环境，保存Application上下文，Application.onCreate回调中执行 ===========
     */
    public static void init(Application app) {
        // Calling it again re-reads preferences and drops the previous services and pick-view
        // adapter.
        instance = new QAVRuntime(app);
    }
    /**
     * ========== 读取本地缓存配置 ===========
     */
    public void loadLocalConf() {
        SharedPreferences sp = getSharedPreferences();
        token = sp.getString(Constants.KEY_TOKEN, null);
        rtxId = sp.getString(Constants.KEY_RTXID, null);
        // With nothing saved, the host defaults to the release address, while the token and rtx id
        // stay null.
        hostQAV = sp.getString(Constants.KEY_HOSTQAV, Constants.HOST_QAVRELEASE);
    }

    /**
     * ========== 保存配置到本地 ===========
     */
    public void saveLocalConf() {
        SharedPreferences sp = getSharedPreferences();
        // commit writes before returning; putting a null value removes that key, so a later load
        // yields null or the release-host default.
        sp.edit()
                .putString(Constants.KEY_TOKEN, token)
                .putString(Constants.KEY_RTXID, rtxId)
                .putString(Constants.KEY_HOSTQAV, hostQAV)
                .commit();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRtxId() {
        return rtxId;
    }

    public void setRtxId(String rtxId) {
        this.rtxId = rtxId;
    }

    /**
     * ========== 保存到本地的SharedPreferences ===========
     */
    public SharedPreferences getSharedPreferences() {
        return application.getSharedPreferences(Constants.SDK_NAME, Context.MODE_PRIVATE);
    }

    /**
     * ========== 是否Token有效（暂时只判断是否为null或""） ===========
     */
    public boolean isLogin() {
        // Checks only for null or empty; the token is not checked with the server.
        return !TextUtils.isEmpty(token);
    }

    public BindService getBindService() {
        return bindService;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public int getStatusBarHeight() {
        // Zero until setStatusBarHeight is called, because the constructor does not measure it.
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        Timber.d("QAVPM -> 状态栏高度: %s", statusBarHeight);
    }

    public String getHostQAV() {
        return hostQAV;
    }

    public void setHostQAV(String hostQAV) {
        this.hostQAV = hostQAV;

        // Keeps the bind service pointing at the new host; the change is not saved until
        // saveLocalConf.
        applayConfigureChange();
    }

    private void applayConfigureChange() {
        //应用配置改变
        bindService = RetrofitUtils.getServiceUseRx(hostQAV, BindService.class);
    }

    public PickViewAdapter getPickViewAdapter() {
        return pickViewAdapter;
    }

    public void setPickViewAdapter(PickViewAdapter pickViewAdapter) {
        this.pickViewAdapter = pickViewAdapter;
    }
}
