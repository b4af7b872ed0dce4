/*
 * Reads the process's list of window root views through reflection on the platform's internal
 * window manager class, choosing the class and static field by API level and caching the Field
 * objects once in a lazily created singleton. Its mViews, mParams and mRoots lists are read as
 * parallel lists: the index of a decor view in the view list selects its layout params or root
 * from the others. Callers can list all windows, keep only dialog and popup decor views, or find
 * the topmost visible, touchable window below a given one. Lookup failures are logged and leave
 * the cached field or class null rather than throwing.
 */
package com.lantalio.qavpm.window;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.ICondition;
import com.lantalio.qavpm.view.WindowDecorView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WindowHelper {
    private static WindowHelper instance;
    private        Class        windowManagerCls;
    /**
     * Object whose mViews, mParams and mRoots are read; each reading method loads it again if it
     * is still null.
     */
    private        Object       windowManagerObj;
    private        Field        windowManagerFld;

    /* 反射管理类成员mViews */
    private Field mViewFld;
    /**
     * mParams and mRoots are indexed the same way as mViews, which getLayoutParamsByDecorView and
     * getViewRootImplByDecorView depend on.
     */
    private Field mFieldParams;
    private Field mFieldRoots;

    /* Dialog弹框的类型 */
    private Class<?> mTypeDialogClass;
    /* PopupWindow弹框的类型 */
    private Class<?> mTypePopupWindowsClass;

    private WindowHelper() {
        init();
    }

    private void init() {
        // Order matters: the field lookups need windowManagerCls, and getWindowManagerObj needs
        // windowManagerFld to be resolved first.
        windowManagerCls = getWindowManagerCls();
        mViewFld = getMViewsFld();
        mFieldParams = getParamsField();
        mFieldRoots = getRootsField();
        windowManagerFld = getWindowManagerFld();
        windowManagerObj = getWindowManagerObj();

        initTypeClass();

    }

    /**
     * 初始化Dialog和PopupWindow的类型，兼容不同系统版本的类名
     */
    void initTypeClass() {
        try {
            // Each type tries the newer internal class names first, then the older ones. If every
            // dialog name fails, the dialog type stays null and the popup lookup still runs.
            try {
                mTypeDialogClass = Class.forName("com.android.internal.policy.DecorView");
            } catch (ClassNotFoundException e) {
                try {
                    mTypeDialogClass = Class.forName("com.android.internal.policy.PhoneWindow$DecorView");
                } catch (ClassNotFoundException e1) {
                    try {
                        mTypeDialogClass = Class.forName("com.android.internal.policy.impl.PhoneWindow$DecorView");
                    } catch (ClassNotFoundException e2) {
                        Timber.e(e2, "class not found");
                    }
                }
            }

            try {
                // If both popup names fail, the second exception reaches the outer catch and the
                // popup type stays null.
                mTypePopupWindowsClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
            } catch (ClassNotFoundException e) {
                mTypePopupWindowsClass = Class.forName("android.widget.PopupWindow$PopupViewContainer");
            }
        } catch (ClassNotFoundException e) {
            Timber.e(e, "class not found");
        }
    }

    private Field getWindowManagerFld() {
        Field fld = null;
        try {
            // API 17 and later keep the default instance in sDefaultWindowManager on
            // WindowManagerGlobal; earlier levels use the field names below on WindowManagerImpl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                fld = windowManagerCls.getDeclaredField("sDefaultWindowManager");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                fld = windowManagerCls.getDeclaredField("sWindowManager");
            } else {
                fld = windowManagerCls.getDeclaredField("mWindowManager");
            }
        } catch (Throwable e) {
            Timber.e("can't load window manager field");
        }
        return fld;
    }

    private Object getWindowManagerObj() {
        Object manager = null;
        try {
            windowManagerFld.setAccessible(true);
            // Passing null reads the field as a static one, giving the shared manager instance.
            manager = windowManagerFld.get(null);
        } catch (Throwable e) {
            Timber.e("can't load window manager obj");
        } finally {
            // The null check covers a failed field lookup, where the try block above has already
            // thrown.
            if (windowManagerFld != null) {
                windowManagerFld.setAccessible(false);
            }
        }
        return manager;
    }

    public static WindowHelper getInstance() {
        // Double-checked: the unlocked test skips the lock once the instance exists, and the
        // locked test stops two threads that both saw null from building two.
        if (instance == null) {
            synchronized (WindowHelper.class) {
                if (instance == null) {
                    instance = new WindowHelper();
                }
            }
        }
        return instance;
    }

    private Class getWindowManagerCls() {
        Class cls = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cls = Class.forName("android.view.WindowManagerGlobal");
            } else {
                cls = Class.forName("android.view.WindowManagerImpl");
            }
        } catch (Throwable e) {
            Timber.e("can't load window manager class");
        }
        return cls;
    }

    private Field getMViewsFld() {
        Field mViewsFld = null;
        try {
            mViewsFld = windowManagerCls.getDeclaredField("mViews");
        } catch (Throwable e) {
            Timber.e("can't load window manager mViews field!");
        }
        return mViewsFld;
    }

    private Field getParamsField() {
        Field fld = null;
        try {
            fld = windowManagerCls.getDeclaredField("mParams");
        } catch (Throwable e) {
            Timber.e("can't load window manager mViews field!");
        }
        return fld;
    }

    private Field getRootsField() {
        Field fld = null;
        try {
            fld = windowManagerCls.getDeclaredField("mRoots");
        } catch (Throwable e) {
            Timber.e("can't load window manager mViews field!");
        }
        return fld;
    }

    /**
     * Returns a copy of the window root views in the order the manager stores them, or null if any
     * reflective step fails.
     */
    public List<View> getWindowView() {
        List<View> views = null;
        try {
            if (windowManagerObj == null) {
                windowManagerObj = getWindowManagerObj();
            }
            mViewFld.setAccessible(true);
            Object view = mViewFld.get(windowManagerObj);
            mViewFld.setAccessible(false);
            // From KitKat the field holds an ArrayList, which is copied; before that it is an
            // array, wrapped by Arrays.asList as a fixed-size list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                views = new ArrayList<>((ArrayList<View>) view);
            } else {
                views = Arrays.asList((View[]) view);
            }
        } catch (Throwable throwable) {
            Timber.e(throwable, "getWindowView error");
        }
        return views;
    }

    /**
     * Keeps only windows whose root is a dialog or popup decor view, then, when condition is
     * non-null, also drops those it rejects; a null condition keeps every dialog and popup. Any
     * failure gives an empty list.
     */
    public List<View> getDialogAndPopupWindowFromWindowManager(ICondition<View> condition) {
        List<View> views = Collections.emptyList();
        try {
            if (windowManagerObj == null) {
                windowManagerObj = getWindowManagerObj();
            }
            mViewFld.setAccessible(true);
            Object instance = mViewFld.get(windowManagerObj);
            mViewFld.setAccessible(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                views = new ArrayList<>((ArrayList<View>) instance);
            } else {
                // Wrapped in an ArrayList because iterator.remove on the fixed-size Arrays.asList
                // list would throw UnsupportedOperationException.
                views = new ArrayList<>(Arrays.asList((View[]) instance));
            }
            //只保留Dialog和PopupWindow的窗口
            if (views.size() > 0) {
                Iterator<View> iterator = views.iterator();
                while (iterator.hasNext()) {
                    View view = iterator.next();
                    // && binds tighter than ||, so each class test is guarded by its own null
                    // check and an unresolved type simply never matches.
                    if (mTypeDialogClass != null && mTypeDialogClass.isAssignableFrom(view.getClass()) ||
                            mTypePopupWindowsClass != null && mTypePopupWindowsClass.isAssignableFrom(view.getClass())) {
                        if (condition == null) {
                            continue;
                        }
                        if (!condition.apply(view)) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        } catch (Throwable throwable) {
            Timber.e(throwable, "can't get views from window manager!");
            views = Collections.emptyList();
        }
        return views;
    }

    /**
     * Matches dialog decor views as well as popup ones; a null view gives false.
     */
    public boolean isPopupWindowCls(View view) {
        return view != null && (mTypeDialogClass != null && mTypeDialogClass.isAssignableFrom(view.getClass())
                || mTypePopupWindowsClass != null && mTypePopupWindowsClass.isAssignableFrom(view.getClass()));
    }

    /**
     * 当我们在手机屏幕点击的时候，我们需要获取的是顶端的View,我们需要过滤掉 不可见的View,不可见的Window,系统的Window;
     *
     * @param point 从该窗口之下开始查找，为null时从最顶层开始
     */
    public View getTopValidWindow(View point) {
        List<View> viewList = getInstance().getWindowView();
        View top = null;
        if (!GroovyArrays.isEmpty(viewList)) {
            // Starting at size makes the loop begin with the last, topmost entry; a point not in
            // the list gives -1, so the loop starts at -2, never runs, and null is returned.
            // Example: three windows with point at index 2 check index 1, then 0.
            int index = point == null ? viewList.size() : viewList.indexOf(point);
            for (int i = (index - 1); i >= 0; i--) {
                top = viewList.get(i);
                if (top.getVisibility() != View.VISIBLE) {
                    Timber.d("qavpm 过滤不可见View");
                    continue;
                }
                if (top.getWindowVisibility() != View.VISIBLE) {
                    //该窗口不可见
                    Timber.d("qavpm 过滤不可见Window");
                    continue;
                }

                // WindowDecorView roots are skipped, so they are never returned.
                if (top instanceof WindowDecorView) {
                    continue;
                }
                // Each call re-reads the view and params lists and matches by index.
                WindowManager.LayoutParams params = getInstance().getLayoutParamsByDecorView(top);
                // A window with either flag is passed over, and the search continues below it.
                if (is(params, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) || is(params, WindowManager
                        .LayoutParams.FLAG_NOT_FOCUSABLE)) {
                    // 过滤不可点击的系统的View
                    Timber.d("过滤不可点击的系统的View");
                    continue;
                }
                return top;
            }
        }
        return null;
    }

    /**
     * Shared by every call and allocated once, so the value read from it belongs to the latest
     * call.
     */
    private static Rect mStatusBarRect = null;

    /**
     * 获取状态栏高度
     */
    public static int findStatusBarHeightByView(View view) {
        if (mStatusBarRect == null) {
            mStatusBarRect = new Rect();
        }
        // The visible display frame leaves out the status bar, so its top edge is returned as the
        // bar's height.
        view.getWindowVisibleDisplayFrame(mStatusBarRect);
        return mStatusBarRect.top;
    }


    /**
     * Relies on mRoots sharing the order of mViews; a view not in the list gives index -1, and
     * get(-1) throws IndexOutOfBoundsException.
     */
    public Object getViewRootImplByDecorView(View decorView) {
        int index = getWindowView().indexOf(decorView);
        return getRoots().get(index);
    }

    /**
     * Reads the root objects with the same KitKat split and copying as getWindowView, returning
     * null on failure.
     */
    public List<Object> getRoots() {
        List<Object> views = null;
        try {
            if (windowManagerObj == null) {
                windowManagerObj = getWindowManagerObj();
            }
            mFieldRoots.setAccessible(true);
            Object view = mFieldRoots.get(windowManagerObj);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                views = new ArrayList<>((ArrayList<Object>) view);
            } else {
                views = Arrays.asList((Object[]) view);
            }
        } catch (Throwable throwable) {
            Timber.e(throwable, "getRoots error");
        }
        return views;
    }

    /**
     * Matches by index like getViewRootImplByDecorView; an unknown view gives -1 and throws, and a
     * null params list gives NullPointerException.
     */
    public WindowManager.LayoutParams getLayoutParamsByDecorView(View decorView) {
        int index = getWindowView().indexOf(decorView);
        return getWindowParams().get(index);
    }

    public List<WindowManager.LayoutParams> getWindowParams() {
        List<WindowManager.LayoutParams> params = null;
        try {
            if (windowManagerObj == null) {
                windowManagerObj = getWindowManagerObj();
            }
            mFieldParams.setAccessible(true);
            Object param = mFieldParams.get(windowManagerObj);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params = new ArrayList<>((ArrayList<WindowManager.LayoutParams>) param);
            } else {
                params = Arrays.asList((WindowManager.LayoutParams[]) param);
            }
        } catch (Throwable throwable) {
            Timber.e(throwable, "getWindowParams");
        }
        return params;
    }

    /**
     * True only if every bit of flag is set: flags 0b0110 with flag 0b0010 gives 0b0010, true;
     * with flag 0b1010 it gives 0b0010, not equal, false. A null params throws
     * NullPointerException.
     */
    public static boolean is(WindowManager.LayoutParams params, int flag) {
        return (params.flags & flag) == flag;
    }


    /**
     * Logs the class name and text of each TextView among the views collectViewsChildren returns
     * for the window at index; an index outside the list throws.
     */
    public void dumpWindowText(int index) {
        View topDecorView = getInstance().getWindowView().get(index);
        GroovyArrays.each(GroovyArrays.collectViewsChildren(topDecorView), new GroovyArrays.ArrayEach<View>() {
            @Override
            public void each(View v) {
                if (v instanceof TextView) {
                    Timber.d("class(%s) text(%s)", v.getClass().getName(), ((TextView) v).getText().toString());
                }
            }
        });


    }

}
