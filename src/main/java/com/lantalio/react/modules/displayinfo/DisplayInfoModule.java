/*
 * Gives JavaScript display metrics as "QRCTDisplayInfo": touch slop, status bar height in dp, and
 * the height to reserve when the page fits system windows. All three are offered as constants.
 * getDisplayInfo returns only the first two, as a JSON string. The helpers catch errors and fall
 * back to 0 for status bar height or 24 for touch slop.
 */
package com.lantalio.react.modules.displayinfo;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.lantalio.react.base.QRNInfo;
import com.cyvabex.core.log.Timber;
import com.cyvabex.core.util.DisplayUtil;

import java.util.Map;

import javax.annotation.Nullable;

public class DisplayInfoModule extends ReactContextBaseJavaModule {
    private static final String KEY_STATUSBAR_HEIGHT = "statusBarHeight";
    private static final String KEY_FIT_SYSTEM_WINDOW_HEIGHT = "fitSystemWindowHeight";
    private static final String KEY_TOUCH_SLOP = "touchSlop";
    private static final String MODULE_NAME = "QRCTDisplayInfo";
    /**
     * Fallback used only when ViewConfiguration throws.
     */
    private static final int DEFAULT_TOUCH_SLOP = 24;
    
    public DisplayInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Override
    public String getName() {
        return MODULE_NAME;
    }
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return MapBuilder.<String, Object>of(KEY_TOUCH_SLOP, getTouchSlop(getReactApplicationContext()),
                                             KEY_STATUSBAR_HEIGHT, getDisplayStatusBarHeight(getReactApplicationContext()),
                                             KEY_FIT_SYSTEM_WINDOW_HEIGHT, getFitSystemWindowHeight());
    }
    
    @ReactMethod
    public void getDisplayInfo(Callback callback) {
        int sbar = getDisplayStatusBarHeight(getReactApplicationContext());
        int tslop = getTouchSlop(getReactApplicationContext());
        JSONObject obj = new JSONObject();
        obj.put(KEY_TOUCH_SLOP, tslop);
        obj.put(KEY_STATUSBAR_HEIGHT, sbar);
        callback.invoke(obj.toJSONString());
    }
    
    private int getDisplayStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Converts pixels to dp and truncates through the int cast, so 24.6 becomes 24; any
            // exception leaves 0.
            statusBarHeight = (int) PixelUtil.toDIPFromPixel(DisplayUtil.getDisplayStatusBarHeight(context));
        } catch (Exception e) {
            Timber.tag("YRN").e(e, "获取StatusHeight出错");
        }
        return statusBarHeight;
    
    }
    
    private int getTouchSlop(Context ctx) {
        int touchSlop;
        try {
            // Scaled touch slop stays in pixels, unlike the status bar height, which is converted
            // to dp.
            touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        } catch (Throwable t) {
            Timber.tag("YRN").e(t, "获取touchSlop错误，使用默认24");
            touchSlop = DEFAULT_TOUCH_SLOP;
        }
        return touchSlop;
    }
    
    private int getFitSystemWindowHeight() {
        // On KitKat or later this equals the status bar height in dp when the hybrid info says the
        // page fits system windows; otherwise it is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getReactApplicationContext().getYCore().getExt(QRNInfo.class).isFitSystemWindow() ?
                    getDisplayStatusBarHeight(getReactApplicationContext()) : 0;
        } else {
            return 0;
        }
    }
}
