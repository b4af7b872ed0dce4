/*
 * Helpers for views placed directly in windows through WindowManager. addView wraps
 * caller-supplied parameters in WindowManager.LayoutParams, getRecentView chooses among candidate
 * views, and detach removes a view and logs any failure instead of throwing.
 */
package com.lantalio.qavpm.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.lantalio.qavpm.logger.Timber;

import java.util.List;

public class WindowUtils {
    /**
     * The format is fixed to RGBA_8888 and every other field is copied as given; exceptions from
     * addView are not caught here.
     */
    public static void addView(View view, Context context, int type, int flag, int gravity, int x, int y, int width, int height) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = type;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = flag;
        wmParams.gravity = gravity;
        wmParams.x = x;
        wmParams.y = y;
        wmParams.width = width;
        wmParams.height = height;
        mWindowManager.addView(view, wmParams);// 创建View
    }

    /**
     * Null or empty input gives null. Only shown views with window focus qualify; the latest
     * drawing time wins and ties keep the earlier view. A drawing time of 0 never wins, so the
     * result is null if nothing qualifies.
     */
    public static View getRecentView(List<View> views) {
        if(views == null || views.size() == 0) {
            return null;
        }

        // 在可见且有焦点的view中取最近绘制的一个
        View needShowedView = null;
        long drawingTime = 0;
        for(int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if(view != null && view.isShown() && view.hasWindowFocus()) {
                if(view.getDrawingTime() > drawingTime) {
                    needShowedView = view;
                    drawingTime = view.getDrawingTime();
                }
            }
        }
        return needShowedView;
    }

    public static void detach(Context context, View view) {
        try {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Any Throwable, for example from a view that is not attached, is only logged at debug
            // level.
            manager.removeViewImmediate(view);
        } catch(Throwable t) {
            Timber.d("view doesn't attach window");
        }
    }
}
