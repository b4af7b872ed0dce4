/*
 * A React Native native module named "QAV" that takes view action, log and page navigation calls
 * from JavaScript and passes them to a QTrigger proxy, adding the text found under the view with
 * the given React tag. pageToPage stores the destination root tag and page id, which
 * getFullTextUseRootTag and getLastPageId read later. getXPath and sendTouchableList build maps of
 * id, xpath, screen bounds and texts for views and hand them to OpenApiForQAV callbacks. Text is
 * found by resolving the view through UIManagerModule and walking its TextViews, with a shadow
 * node lookup used when the view lookup throws. OpenApiForQAV is initialized in the constructor
 * and released when the catalyst instance is destroyed.
 */
package com.lantalio.qav;

import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.Hex;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.lantalio.react.dynamicproxy.DynamicProxyFactory;
import com.lantalio.react.open.OpenApiForQAV;
import com.cyvabex.core.log.Timber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QAVModule extends ReactContextBaseJavaModule {
    /**
     * Key in pageToPage params whose numeric value becomes mRootViewTag; doSendAllTextOperation
     * also skips the snapshot when it is null.
     */
    public static final String KEY_TO_TAG = "toTag";
    /**
     * Sentinel for mRootViewTag meaning no destination root tag is known; while it holds,
     * getFullTextUseRootTag returns null.
     */
    public static final int INVALID_VALUE = -1;

    /**
     * Stays null when proxy creation fails, and every caller checks it first, so the module then
     * only logs.
     */
    private QTrigger     mQTrigger;
    /**
     * Overwritten by each pageToPage call and reset to INVALID_VALUE when toTag is missing or not
     * a number, so an old tag never carries over to a navigation without one.
     */
    private int          mRootViewTag;
    /**
     * Overwritten by each pageToPage call and reset to null when "to" is missing or not a string.
     */
    private String       mLastToPageId;
    /**
     * Scratch rectangle reused by isOnScreen instead of allocating one per view; its contents only
     * hold until the next isOnScreen call.
     */
    private Rect         mViewRect;

    public QAVModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mRootViewTag = INVALID_VALUE;
        mViewRect = new Rect();
        // Paired with OpenApiForQAV.release in onCatalystInstanceDestroy.
        OpenApiForQAV.init();

        initDynamicProxy();
    }

    /**
     * getGlobalVisibleRect gives the visible part of the view in root view coordinates, and adding
     * the root view's screen position turns it into screen coordinates; for example a visible rect
     * at (10, 20) in a root placed at (0, 75) becomes (10, 95).
     */
    private static void getLocationOnScreen(View view, Rect r) {
        view.getGlobalVisibleRect(r);
        int[] location = new int[2];
        view.getRootView().getLocationOnScreen(location);
        r.offset(location[0], location[1]);
    }

    private void initDynamicProxy() {
        try {
            // Any Throwable is caught and logged, leaving mQTrigger null so that send, log and the
            // page calls only log from then on.
            mQTrigger = DynamicProxyFactory.produce(
                    QTrigger.class, getReactApplicationContext().getApplicationContext());
        } catch (Throwable t) {
            Timber.e(t);
        }
    }

    @Override
    public String getName() {
        return "QAV";
    }

    @ReactMethod
    public void send(ReadableMap params) {
        // getString and getInt throw when type, id, xpath, tag or position is missing, which ends
        // the whole call before the trigger is reached; the exception is only logged.
        try {
            String type = params.getString("type");
            String id = params.getString("id");
            String xpath = params.getString("xpath");
            int tag = params.getInt("tag");
            String customKey = null;

            if (params.hasKey("customKey")) {
                customKey = params.getString("customKey");
            }

            // Texts are kept as shown on screen, without the colon change applied by
            // getTextArrayByTag.
            List<String> texts = getTextsByTag(tag);
            String position = params.getString("position");

            if (mQTrigger != null) {
                mQTrigger.onViewAction(type, position, id, xpath, customKey, texts);
            }

            Timber.tag("qav")
                    .d("type: %s, id: %s, xpath: %s, text: %s, tag: %s, position: %s, customKey: %s",
                            type, id, xpath, texts, tag, position, customKey);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @ReactMethod
    public void log(String page, String msg) {
        if (mQTrigger != null) {
            mQTrigger.set(page, msg);
        }
    }

    @ReactMethod
    public void pageToPage(ReadableMap params) {
        // Only a numeric toTag is kept; any other type, or no key at all, resets the stored root
        // tag.
        if (params.hasKey(KEY_TO_TAG) && params.getType(KEY_TO_TAG) == ReadableType.Number) {
            this.mRootViewTag = params.getInt(KEY_TO_TAG);
        } else {
            this.mRootViewTag = INVALID_VALUE;
        }

        if (params.hasKey("to") && params.getType("to") == ReadableType.String) {
            this.mLastToPageId = params.getString("to");
        } else {
            this.mLastToPageId = null;
        }

        // Both fields are updated before logging and the snapshot, so getLastPageId and
        // getFullTextUseRootTag reflect the new page even when those later steps fail.
        doLogPageOperation(params);

        doSendAllTextOperation(params);
    }

    private void doLogPageOperation(ReadableMap params) {
        // A missing "from" or "to" is logged as null, and the text snapshot is still sent.
        doLogPageOperation(params.hasKey("from") ? params.getString("from") : null,
                params.hasKey("to") ? params.getString("to") : null);
    }

    /**
     * Returns false only when the trigger call or the logging throws; a null mQTrigger still
     * counts as success.
     */
    public boolean doLogPageOperation(String from, String to) {
        boolean isSucceed = true;
        try {
            if (mQTrigger != null) {
                mQTrigger.pageTo(from, to);
            }

            Timber.tag("qav")
                    .d("from: %s; to: %s", from, to);
        } catch (Throwable e) {
            Timber.e(e);
            isSucceed = false;
        }

        return isSucceed;
    }

    private void doSendAllTextOperation(ReadableMap params) {
        try {
            // A snapshot is sent only when both fromTag and toTag are non-null; any exception
            // here, including a missing key, is logged and the snapshot is skipped.
            if (params.getType("fromTag") == ReadableType.Null
                    || params.getType(KEY_TO_TAG) == ReadableType.Null) {
                return;
            }

            // The snapshot is taken from the page being left (fromTag), not from the destination.
            int tag = params.getInt("fromTag");
            List<String> texts = getTextsByTag(tag);

            if (mQTrigger != null) {
                // The page id passed on is the decimal string of fromTag, for example tag 41 gives
                // "41".
                mQTrigger.textSnapshot(Integer.toString(tag), texts);
            }

            Timber.tag("qav")
                    .d("send full text, pageId: %s, ");

        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    @ReactMethod
    public void getXPath(ReadableMap params) {
        // -1 marks "no tracking id": a trackId that is missing, not a string or not parseable
        // leaves it at -1, and the method then returns with no callback at all.
        long trackingId = -1;
        try {
            if (params.hasKey("trackId") && params.getType("trackId") == ReadableType.String) {
                String str = params.getString("trackId");
                trackingId = Long.parseLong(str);
            }
        } catch (Throwable e) {
            Timber.e(e);
        }

        if (trackingId == -1) {
            return;
        }

        // Once a tracking id is known, exactly one callback is sent: the info map on success, or
        // null on any failure, so the query made by the caller always gets an answer.
        try {
            UIManagerModule module = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            View view = module.resolveView(params.getInt("tag"));
            Map<String, Object> infoData = transformToQAVInfoData(params, view);
            OpenApiForQAV.responseQueryCallback(trackingId, infoData);

        } catch (Throwable e) {
            Timber.e(e);
            OpenApiForQAV.responseQueryCallback(trackingId, null);
        }
    }

    @ReactMethod
    public void sendTouchableList(ReadableArray array) {
        // Only entries that are maps with a numeric tag, resolve to a view, are shown and have a
        // non-empty visible rect go into the list; all others are skipped.
        int arraySize = array.size();
        List<Map<String, Object>> dataList = new ArrayList<>(arraySize);

        for (int i = 0; i < arraySize; ++i) {
            ReadableMap param = null;

            if (array.getType(i) == ReadableType.Map) {
                param = array.getMap(i);
            }

            if (param != null && param.getType("tag") == ReadableType.Number) {
                View view = findViewByTag(param.getInt("tag"));

                if (view != null) {
                    // isShown needs the view and all its ancestors to be visible, while isOnScreen
                    // also needs part of it to be inside the visible screen area.
                    if (view.isShown() && isOnScreen(view)) {
                        dataList.add(transformToQAVInfoData(param, view));
                    } else {
                        Timber.d("QAVModule discard this view: %s", view.toString());
                    }
                }
            }
        }

        Map<String, Object> data = new ArrayMap<>(2);

        if (!dataList.isEmpty()) {
            // The response id is the id of the first kept entry, or an empty string when none was
            // kept; "list" is always present, even when empty.
            data.put("id", dataList.get(0).get("id"));
        } else {
            data.put("id", "");
        }

        data.put("list", dataList);

        OpenApiForQAV.responseTDCCallback(data);
    }

    /**
     * id, xpath and position are read with getString and so are required; the position is stored
     * under the key "index".
     */
    private Map<String, Object> transformToQAVInfoData(ReadableMap param, View view) {
        Map<String, Object> infoData = new ArrayMap<>();
        infoData.put("id", param.getString("id"));
        infoData.put("xpath", param.getString("xpath"));
        infoData.put("index", param.getString("position"));

        Rect rect = new Rect();
        getLocationOnScreen(view, rect);

        Map<String, Object> pos = new ArrayMap<>(4);
        pos.put("left", rect.left);
        pos.put("top", rect.top);
        pos.put("right", rect.right);
        pos.put("bottom", rect.bottom);
        pos.put("width", rect.width());
        pos.put("height", rect.height());
        infoData.put("pos", pos);

        // type, pageX, pageY, texts and customKey are added only when their keys are present;
        // pageX and pageY are read as doubles.
        if (param.hasKey("type")) {
            infoData.put("type", param.getString("type"));
        }

        if (param.hasKey("pageX")) {
            infoData.put("pageX", param.getDouble("pageX"));
        }

        if (param.hasKey("pageY")) {
            infoData.put("pageY", param.getDouble("pageY"));
        }

        if (param.hasKey("tag")) {
            int tag = param.getInt("tag");
            List<String> texts = getTextsByTag(tag);
            infoData.put("texts", texts);
        }

        if (param.hasKey("customKey")) {
            infoData.put("customKey", param.getString("customKey"));
        }

        return infoData;
    }

    /**
     * Returns null instead of throwing when the tag has no view; only
     * IllegalViewOperationException is caught here.
     */
    private View findViewByTag(int tag) {
        View view = null;

        try {
            UIManagerModule module = getReactApplicationContext()
                    .getCatalystInstance().getNativeModule(UIManagerModule.class);
            view = module.resolveView(tag);

        } catch (IllegalViewOperationException e) {
            Timber.d(e);
        }

        return view;
    }

    /**
     * 收集view下所有TextView的文字, view解析失败时改用shadow node
     */
    private List<String> getTextsByTag(int tag) {
        // Always returns a list and never null. The shadow node fallback runs only when
        // resolveView throws, not when it returns null, and it adds text only if that node is
        // itself a text node, without walking its children.
        List<String> texts = new ArrayList<>();

        try {
            UIManagerModule module = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            View view = module.resolveView(tag);

            if (view != null) {
                collectViewText(view, texts);
            }
        } catch (Exception e) {
            Timber.tag("qav").e(e);

            try {
                UIManagerModule module = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                ReactShadowNode node = module.resolveShadowNode(tag);

                if (node != null) {
                    if (node instanceof ReactTextShadowNode) {
                        ReactTextShadowNode textShadowNode = (ReactTextShadowNode) node;
                        texts.add(textShadowNode.getText());
                    }

                    // Layout-only and virtual nodes are only logged and add no text.
                    if (node.isLayoutOnly()) {
                        Timber.tag("qav").d("isLayoutOnly");
                    }

                    if (node.isVirtual()) {
                        Timber.tag("qav").d("isVirtual");
                    }
                }
            } catch (Exception e1) {
                Timber.tag("qav").e(e1);
            }
        }

        return texts;
    }

    /**
     * Walks the tree in the same way as collectViewText, but changes every ASCII colon to a
     * full-width one and logs each view; for example "Time: 10:30" becomes "Time： 10：30".
     */
    private void getDisplayViewText(View view, List<String> viewTextList) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String originalText = textView.getText().toString();
            String fullWidNeedReplaceText = originalText.replace(":", "：");
            viewTextList.add(fullWidNeedReplaceText);
            Timber.tag("qav").d("viewName: %s, originalText: %s", textView.getClass().getName(), originalText);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // This log line is written once per child, not once per group.
                Timber.tag("qav").d("viewName: %s, originalCount: %s", viewGroup.getClass().getName(), childCount);
                getDisplayViewText(viewGroup.getChildAt(i), viewTextList);
            }
        }
    }

    /**
     * 收集view下所有文字, 半角冒号替换为全角冒号
     */
    private List<String> getTextArrayByTag(int tag) {
        // Always returns a list and never null; shadow node text from the fallback gets the same
        // colon change as view text.
        List<String> texts = new ArrayList<>();

        try {
            UIManagerModule module = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            View view = module.resolveView(tag);

            if (view != null) {
                getDisplayViewText(view, texts);
            }
        } catch (Exception e) {
            Timber.tag("qav").e(e);

            try {
                UIManagerModule module = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                ReactShadowNode node = module.resolveShadowNode(tag);

                if (node != null) {
                    if (node instanceof ReactTextShadowNode) {
                        ReactTextShadowNode textShadowNode = (ReactTextShadowNode) node;
                        String fullWidNeedReplaceText = textShadowNode.getText().replace(":", "：");
                        texts.add(fullWidNeedReplaceText);
                    }

                    if (node.isLayoutOnly()) {
                        Timber.tag("qav").d("isLayoutOnly");
                    }

                    if (node.isVirtual()) {
                        Timber.tag("qav").d("isVirtual");
                    }
                }
            } catch (Exception e1) {
                Timber.tag("qav").e(e1);
            }
        }

        return texts;
    }

    /**
     * Depth-first walk that adds text in child order; views that are neither TextView nor
     * ViewGroup add nothing, and an empty TextView adds "".
     */
    private void collectViewText(View view, List<String> list) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            list.add(textView.getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            int count = g.getChildCount();
            for (int i = 0; i < count; i++) {
                collectViewText(g.getChildAt(i), list);
            }
        }
    }

    private String getMD5(String str) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes());

        String md5Hex = Hex.encodeHex(bytes, false);
        Timber.e("str: %s; md5: %s", str, bytes);

        return md5Hex;
    }

    private String byteToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuilder hex = new StringBuilder();

        for (byte b : bytes) {
            if ((b & 0xff) < 0x10) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(b & 0xff));
        }

        return hex.toString();
    }

    /**
     * 通过rootTag获取全文本,内容可以参考getTextsByTag
     */
    public List<String> getFullTextUseRootTag() {
        // Returns null rather than an empty list when no root tag has been recorded; the tag is
        // the toTag from the last pageToPage call.
        List<String> texts = null;

        if (this.mRootViewTag != INVALID_VALUE) {
            try {
                texts = getTextArrayByTag(mRootViewTag);
            } catch (Throwable t) {
                Timber.e(t);
            }
        }

        return texts;
    }

    public String getLastPageId() {
        // The "to" page id from the last pageToPage call, or null.
        return mLastToPageId;
    }

    private boolean isOnScreen(View view) {
        // getGlobalVisibleRect returns false when no part of the view is visible; the -1 rect then
        // has zero width, so the method returns false; a 100 by 0 visible area also counts as off
        // screen.
        if (!view.getGlobalVisibleRect(mViewRect)) {
            mViewRect.set(-1, -1, -1, -1);
        }
        return mViewRect.width() > 0 && mViewRect.height() > 0;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        OpenApiForQAV.release();
    }

}
