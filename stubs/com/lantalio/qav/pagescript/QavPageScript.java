// Stand-in for the JavaScript side of React Native pages where native code asks it for QAV data (no script runs).
package com.lantalio.qav.pagescript;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.uimanager.UIManagerModule;
import com.lantalio.qav.QAVModule;

/**
 * What a page's script does when native code asks it: TouchableRegistry.getCurrentTouchable lists
 * the touchables of a root through QAV.sendTouchableList, and a synthetic touch marked fromQAV is
 * answered with QAV.getXPath for the touchable under it. The touchables are the leaf views on
 * screen under the root; a touchable's id is the page (the app key the root runs), its xpath the
 * class and index path below the root, its position its index among its siblings. Answers come
 * later on the JS thread, as a script's would.
 */
public final class QavPageScript implements CatalystInstanceImpl.JSCallListener {

    private static final QavPageScript INSTANCE = new QavPageScript();

    private final SparseArray<String> mPages = new SparseArray<String>();

    /**
     * Posts to the main looper, which in React Native is the UI thread; a real page script runs on
     * a separate JavaScript thread.
     */
    private final Handler mJsThread = new Handler(Looper.getMainLooper());

    private QavPageScript() {
    }

    public static void install() {
        CatalystInstanceImpl.removeJSCallListener(INSTANCE);
        CatalystInstanceImpl.addJSCallListener(INSTANCE);
    }

    @Override
    public void onCall(final ReactApplicationContext context, String module, String method, final Object[] args) {
        if ("AppRegistry".equals(module) && "runApplication".equals(method)) {
            mPages.put((int) ((ReadableMap) args[1]).getDouble("rootTag"), (String) args[0]);
        } else if ("TouchableRegistry".equals(module) && "getCurrentTouchable".equals(method)) {
            mJsThread.post(new Runnable() {
                @Override
                public void run() {
                    sendTouchableList(context, (Integer) args[0]);
                }
            });
        } else if ("RCTEventEmitter".equals(module) && "receiveTouches".equals(method) && "topTouchEnd".equals(args[0])) {
            final ReadableMap touch = ((ReadableArray) args[1]).getMap(0);
            if (touch.hasKey("fromQAV") && touch.getBoolean("fromQAV")) {
                mJsThread.post(new Runnable() {
                    @Override
                    public void run() {
                        answerTouch(context, touch);
                    }
                });
            }
        }
    }

    private void sendTouchableList(ReactApplicationContext context, int rootTag) {
        View root = context.getNativeModule(UIManagerModule.class).resolveView(rootTag);
        WritableArray list = Arguments.createArray();
        addTouchables(root, page(root), "", list);
        context.getNativeModule(QAVModule.class).sendTouchableList(list);
    }

    private void addTouchables(View view, String page, String xpath, WritableArray list) {
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            if (!xpath.isEmpty()) {
                list.pushMap(touchable(view, page, xpath));
            }
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            addTouchables(child, page, (xpath.isEmpty() ? "" : xpath + "/") + child.getClass().getSimpleName() + "[" + i + "]", list);
        }
    }

    private WritableMap touchable(View view, String page, String xpath) {
        WritableMap map = Arguments.createMap();
        map.putInt("tag", view.getId());
        map.putString("id", page);
        map.putString("xpath", xpath);
        map.putString("position", String.valueOf(((ViewGroup) view.getParent()).indexOfChild(view)));
        map.putString("type", "click");
        return map;
    }

    private void answerTouch(ReactApplicationContext context, ReadableMap touch) {
        View target = context.getNativeModule(UIManagerModule.class).resolveView(touch.getInt("target"));
        View root = target;
        while (mPages.get(root.getId()) == null && root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        WritableArray list = Arguments.createArray();
        addTouchables(root, page(root), "", list);
        int x = (int) touch.getDouble("pageX");
        int y = (int) touch.getDouble("pageY");
        Rect rect = new Rect();
        for (int i = 0; i < list.size(); i++) {
            ReadableMap item = list.getMap(i);
            View view = context.getNativeModule(UIManagerModule.class).resolveView(item.getInt("tag"));
            if (view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                WritableMap answer = Arguments.createMap();
                answer.putString("trackId", touch.getString("trackId"));
                answer.putInt("tag", item.getInt("tag"));
                answer.putString("id", item.getString("id"));
                answer.putString("xpath", item.getString("xpath"));
                answer.putString("position", item.getString("position"));
                answer.putString("type", "click");
                answer.putDouble("pageX", x);
                answer.putDouble("pageY", y);
                context.getNativeModule(QAVModule.class).getXPath(answer);
                return;
            }
        }
    }

    private String page(View root) {
        return mPages.get(root.getId());
    }
}
