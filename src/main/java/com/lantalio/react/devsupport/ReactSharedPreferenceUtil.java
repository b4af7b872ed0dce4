/*
 * Wraps the app's default SharedPreferences behind static helpers for the dev tools. A lazily
 * created singleton, built from the global environment's context, holds the preferences, and every
 * static get and put goes through it, with writes applied through apply. On top of this it stores
 * the hybrid id configuration list and the local log settings as JSON strings, clearing a stored
 * value that fails to parse. It also keeps the flag for showing the floating ball.
 */
package com.lantalio.react.devsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.react.devsupport.log.LocalLogSettings;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.QGlobalEnv;

import java.util.ArrayList;
import java.util.List;

public class ReactSharedPreferenceUtil {
    public static final String KEY_RN_LOG = "key_rn_log";
    public static final String KEY_JS_BUNDLE_LOAD_WAY_DATA = "key_js_bundle_load_way_data";

    private static final String PREFS_OPEN_FLOAT_BALL_ON_DEBUG_KEY = "open_float_ball_on_debug";

    /**
     * volatile together with the second null check inside the lock means concurrent first callers
     * create a single instance.
     */
    private static volatile ReactSharedPreferenceUtil instance = null;
    private SharedPreferences mPreferences;

    private ReactSharedPreferenceUtil(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ReactSharedPreferenceUtil getInstance(){
        if (instance == null) {
            synchronized (ReactSharedPreferenceUtil.class) {
                if (instance == null) {
                    // The first call needs QGlobalEnv to have a context already; the preferences
                    // object stays fixed after that.
                    instance = new ReactSharedPreferenceUtil(QGlobalEnv.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public static void putPreferences(String key, String value) {
        // apply updates the in-memory value at once and writes to disk asynchronously, so a read
        // straight after sees the new value.
        getInstance().mPreferences.edit().putString(key, value).apply();
    }

    public static void removePreferences(String key) {
        getInstance().mPreferences.edit().remove(key).apply();
    }

    public static void putPreferences(String key, boolean value) {
        getInstance().mPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putPreferences(String key, int value) {
        getInstance().mPreferences.edit().putInt(key, value).apply();
    }

    public static void putPreferences(String key, long value) {
        getInstance().mPreferences.edit().putLong(key, value).apply();
    }

    public static void putPreferences(String key, float value) {
        getInstance().mPreferences.edit().putFloat(key, value).apply();
    }

    public static boolean getPreferences(String key, boolean defaultValue) {
        return getInstance().mPreferences.getBoolean(key, defaultValue);
    }

    public static int getPreferences(String key, int defValue) {
        return getInstance().mPreferences.getInt(key, defValue);
    }

    public static String getPreferences(String key, String defValue) {
        return getInstance().mPreferences.getString(key, defValue);
    }

    public static long getPreferences(String key, long defValue) {
        return getInstance().mPreferences.getLong(key, defValue);
    }

    public static float getPreferences(String key, float defValue) {
        return getInstance().mPreferences.getFloat(key, defValue);
    }

    public static HybridIdConfigure getHybridIdDetailFromId(String hybridId) {
        // A null or empty id returns null and never creates an entry.
        if(hybridId == null || "".equals(hybridId)){
            return null;
        }

        // Each lookup reads and parses the whole stored list and returns the first entry whose
        // hybridId matches.
        List<HybridIdConfigure> hybridIdConfigureList = ReactSharedPreferenceUtil.getHybridIdList();
        if (hybridIdConfigureList != null)
        {
            for (HybridIdConfigure hybridIdConfigure : hybridIdConfigureList)
            {
                if (hybridId.equals(hybridIdConfigure.hybridId))
                {
                    return hybridIdConfigure;
                }
            }
        }else{
            // Nothing was stored or parsing failed, so a new list is started to hold the created
            // entry.
            hybridIdConfigureList = new ArrayList<>();
        }
        //hybridId 不存在的情况下, 自动添加hybridId并持久化
        HybridIdConfigure hybridIdConfigure = new HybridIdConfigure(hybridId);
        // The created entry is forced to RELEASE, overriding the environment type set by the
        // constructor. For example, asking for an unknown id "demo" stores and returns a RELEASE
        // entry for "demo".
        hybridIdConfigure.envType = EnvType.RELEASE;
        hybridIdConfigureList.add(hybridIdConfigure);
        ReactSharedPreferenceUtil.saveHybridIdList(hybridIdConfigureList);
        return hybridIdConfigure;
    }

    public static void saveHybridIdList(List<HybridIdConfigure> hybridIdConfigureList) {
        if(hybridIdConfigureList != null) {
            // A null list is ignored and the stored value stays as it was; an empty list is stored
            // as an empty JSON array.
            ReactSharedPreferenceUtil.putPreferences(KEY_JS_BUNDLE_LOAD_WAY_DATA, JSONArray.toJSON(hybridIdConfigureList).toString());
        }
    }

    public static List<HybridIdConfigure> getHybridIdList() {
        String hybridIdJsonList = getPreferences(KEY_JS_BUNDLE_LOAD_WAY_DATA, "");
        // An empty stored string means nothing is saved, so the method returns null rather than an
        // empty list.
        if (!"".equals(hybridIdJsonList)) {
            try {
                return JSONArray.parseArray(hybridIdJsonList, HybridIdConfigure.class);
            }catch(Exception e){
                //出现错误, 传进来的json数据无法被解析, 将其清空
                putPreferences(KEY_JS_BUNDLE_LOAD_WAY_DATA, "");
            }
        }
        return null;
    }

    /**
     * 保存本地日志配置
     */
    public static void saveLocalLogSettings(LocalLogSettings logSettings) {
        // A null settings object is stored as an empty string, which getLogSettingModule reads
        // back as null.
        putPreferences(KEY_RN_LOG, logSettings == null ? "" : JSONObject.toJSON(logSettings).toString());
    }

    /**
     * 获取本地日志配置
     */
    public static LocalLogSettings getLogSettingModule() {
        String logJsonStr = getPreferences(KEY_RN_LOG, "");
        if (!"".equals(logJsonStr)) {
            try {
                return JSONObject.parseObject(logJsonStr, LocalLogSettings.class);
            } catch (Exception e) {
                //出现错误, 传进来的json数据无法被解析, 将其清空
                putPreferences(KEY_RN_LOG, "");
            }
        }
        return null;
    }

    /**
     * 设置是否显示悬浮球
     * @param show 是否显示
     */
    public static void setFloatViewShowState(boolean show){
        putPreferences(PREFS_OPEN_FLOAT_BALL_ON_DEBUG_KEY, show);
    }

    /**
     * 悬浮球是否显示
     * @return true显示 false隐藏
     */
    public static boolean isFloatViewShow(){
        // Defaults to true, so the floating ball shows until it is explicitly turned off.
        return getPreferences(PREFS_OPEN_FLOAT_BALL_ON_DEBUG_KEY, true);
    }
}
