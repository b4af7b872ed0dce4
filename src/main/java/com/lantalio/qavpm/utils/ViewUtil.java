/*
 * Static helpers for picking and inspecting views: reading keys, texts and page names through QAV
 * classes, deciding whether a view is of interest, toggling visibility, reading screen metrics,
 * taking screenshots, clipping bitmaps, running code after layout and computing screen rectangles.
 * Lookups that go through Keygen, PreloadClass, QAVLog or QavManager catch any Throwable, log it
 * through Timber and return "" or false. Callers therefore always get a value, even when those
 * classes fail at runtime.
 */
package com.lantalio.qavpm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Checkable;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.PreloadClass;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.webview.qav.QavManager;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.logger.Timber;

import java.lang.reflect.Field;

public class ViewUtil {
    private static Class<?> qavLogCls;

    /**
     * Reads the private listener field by reflection and returns null if the field is missing or
     * can't be read.
     */
    @Deprecated
    public static AbsListView.OnScrollListener getAbsListViewOnScrollListener(AbsListView view) {
        AbsListView.OnScrollListener onScrollListener = null;
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            onScrollListener = (AbsListView.OnScrollListener) field.get(view);
        } catch(Throwable e) {
            Timber.e("can't get AbsListView OnScrollListener!");
        }

        return onScrollListener;
    }

    /**
     * A null view yields "" without building a Keygen.
     */
    public static String getKeyText(View view) {
        String key;
        try {
            key = view == null ? "" : new Keygen(view).texts;
        } catch(Throwable e) {
            Timber.e(e, "QAVPM -> 获取KeyText失败");
            key = "";
        }
        return key;
    }

    /**
     * The cheap flag checks short-circuit before the adapter lookup; the view must not be null.
     */
    public static boolean careThisView(View view) {
        return view.isClickable() || view.isFocusable() || (view instanceof Checkable) || (view.getParent() instanceof AbsListView) || isViewAdapterCare(view);
    }

    /**
     * With no adapter the result is false. With an adapter, a matching class gives true; otherwise
     * the view needs an id whose resource name the adapter contains. Any exception, such as an id
     * missing from the resources, gives false.
     */
    private static boolean isViewAdapterCare(View view) {
        boolean care = false;
        try {
            if(QAVRuntime.getInstance().getPickViewAdapter() != null) {
                if(!QAVRuntime.getInstance().getPickViewAdapter().containsThisClass(view.getClass())) {
                    if(view.getId() == View.NO_ID) {
                        return care;
                    }
                    if(!QAVRuntime.getInstance().getPickViewAdapter().containsThisKey(view.getResources().getResourceName(view.getId()))) {
                        return care;
                    }
                }
                care = true;
            }
        } catch(Throwable e) {

        }
        return care;
    }

    public static final void viewGone(View v) {
        v.setVisibility(View.GONE);
    }

    public static final void viewVisible(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public static final void viewInvisible(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    public static final boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    public static int dip2px(Context context, float dpValue) {
        // Scale is densityDpi/160 and +0.5 rounds to nearest. Example: 480 dpi gives 3.0, so 10.3
        // dp gives 30.9 + 0.5 = 31.4, which truncates to 31.
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity act) {
        // A null activity gives 0; otherwise the top of the window's visible frame is used, which
        // sits below the status bar.
        if(act == null) {
            return 0;
        }

        Rect frame = new Rect();
        act.getWindow().peekDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 获取view的UEKey
     */
    public static String getViewUEKey(View v) {
        String key = "";
        try {
            key = new Keygen(v).key;
        } catch(Throwable e) {
            Timber.e(e, "QAVPM -> 获取不到ViewKey");
        }
        return key;
    }

    /**
     * 判断当前view是否为dialog上的view
     */
    public static boolean isDialogView(View view) {
        boolean isDialog = false;
        try {
            // A view counts as a dialog view when its root's decor name equals "/DialogWindow";
            // any failure gives false.
            String rootName = PreloadClass.getDecorName(view.getRootView());
            isDialog = "/DialogWindow".equals(rootName);
        } catch(Throwable e) {
            Timber.e(e, "QAVPM -> 没有QAV组件,无法判断Dialog类型");
        }
        return isDialog;
    }

    /**
     * 获取当前View的页面名
     */
    public static String getPageName(View v) {
        String pageName = "";
        try {
            pageName = QAVLog.getPageName(v);
        } catch(Throwable e) {
            Timber.e(e, "QAVPM -> 获取不到PageName");
        }
        return pageName;
    }

    public static String getDisplayTexts(View v) {
        String displayTexts = "";
        try {
            Keygen keygen = new Keygen(v);
            displayTexts = keygen.getTextsForPM();
        } catch(Throwable e) {
            Timber.e(e, "QAVPM -> 获取不到DisplayTexts");
        }
        return displayTexts;
    }

    public static Bitmap screenshot(View view, int width, int height) {
        // Draws at the view's own size first, so the view must already have nonzero width and
        // height or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        // Scales only when the requested size differs, then recycles the full-size intermediate
        // bitmap.
        if(view.getWidth() != width || view.getHeight() != height) {
            Bitmap bmp = bitmap;
            bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
            bmp.recycle();
        }

        return bitmap;
    }

    public static Bitmap clipImage(Bitmap bmp, int x, int y, int width, int height, boolean recycle) {
        // The region must lie inside bmp. When recycle is true, the caller must not use bmp
        // afterwards. An immutable bmp clipped over its full bounds comes back as itself and is
        // kept.
        Bitmap clipBmp = Bitmap.createBitmap(bmp, x, y, width, height);
        if(recycle && !bmp.isRecycled() && clipBmp != bmp)
            bmp.recycle();
        return clipBmp;
    }

    public static Bitmap screenshot(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        // Copies the drawing cache into its own bitmap before the cache is recycled and destroyed;
        // drawing cache is left disabled afterwards.
        Bitmap rst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
        bmp.recycle();
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return rst;
    }

    public interface Fun0 {
        public void apply();
    }

    /**
     * 在view.getViewTreeObserver().addOnGlobalLayoutListener()的基础上再封装一层，
     * 下一次布局完成时执行一次closure
     */
    public static void doWhenLayout(final View view, final Fun0 closure) {
        // The listener removes itself before running the closure, so the closure runs on the next
        // layout pass only.
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The API 16 method replaces the older misspelled name, which is used only on
                // earlier releases.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                closure.apply();
            }

        });
    }

    /**
     * 获取view在全局的位置范围
     */
    public static Rect computeGlobalAxisInfo(View view, Rect rect) {
        // 可见范围加上根View在屏幕上的偏移，换算为屏幕坐标
        int[] locationOnScreen = new int[2];
        view.getGlobalVisibleRect(rect);
        view.getRootView().getLocationOnScreen(locationOnScreen);
        // Example: visible rect (10,20,110,70) with the root at (0,75) on screen becomes
        // (10,95,110,145). The rect passed in is filled and returned.
        rect.offset(locationOnScreen[0], locationOnScreen[1]);
        return rect;
    }

    /**
     * 获取view在全局的位置范围
     */
    public static Rect computeGlobalAxisInfo(View view) {
        // Allocates a new Rect on every call; pass your own to the other overload to reuse one.
        return computeGlobalAxisInfo(view, new Rect());
    }

    /**
     * 格式化H5 ID
     * 去除id的参数，使其统一
     */
    public static String formatH5Id(String id) {
        // On failure this returns "" rather than the input id.
        String formatId = "";
        try {
            formatId = QavManager.clearUrlQuery(id);
        } catch(Throwable e) {
            Timber.e(e, "QAVPM -> 无法格式化H5的ID字符串: %s", id);
        }
        return formatId;
    }
}
