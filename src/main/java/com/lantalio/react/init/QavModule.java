/*
 * React Native native module through which the JS side reports view actions, page transitions and
 * page text, and asks about views by their React tag. A tag is resolved through UIManagerModule to
 * a native View. The TextView text under that view is gathered by walking the tree, falling back
 * to the shadow node when resolving fails, and its on-screen rectangle is measured. The results go
 * to mQTrigger or to the OpenApiForQAV callbacks. pageToPage overwrites mRootViewTag and
 * mLastToPageId on every call, so getFullTextUseRootTag and getLastPageId reflect only the latest
 * transition. OpenApiForQAV is initialised in the constructor and released in
 * onCatalystInstanceDestroy.
 */
package com.lantalio.react.init;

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
import com.lantalio.qav.QTrigger;
import com.lantalio.react.dynamicproxy.DynamicProxyFactory;
import com.lantalio.react.open.OpenApiForQAV;
import com.cyvabex.core.log.Timber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class QavModule extends ReactContextBaseJavaModule {
    /**
     * Map key for the destination page's root tag, read by pageToPage and checked for null by
     * doSendAllTextOperation.
     */
    public static final String KEY_TO_TAG = "toTag";
    /**
     * Sentinel meaning "no tag" for mRootViewTag and "no track id" in getXPath, so a parsed
     * trackId of -1 is treated the same as an absent one.
     */
    public static final int INVALID_VALUE = -1;
    /**
     * Stays null if proxy creation fails, so every use below checks for null first.
     */
    private QTrigger mQTrigger;
    /**
     * Replaced on every pageToPage call; getFullTextUseRootTag reads no text while it holds
     * INVALID_VALUE.
     */
    private int mRootViewTag = INVALID_VALUE;
    /**
     * Scratch rectangle reused by isOnScreen on each call instead of allocating one per view.
     */
    private Rect mViewRect = new Rect();
    /**
     * Destination page id from the latest pageToPage, or null when "to" was absent or not a
     * string.
     */
    private String mLastToPageId;

    public QavModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // OpenApiForQAV is initialised before the proxy is built, and it is paired with the
        // release in onCatalystInstanceDestroy.
        OpenApiForQAV.init();
        initDynamicProxy();
    }

    /**
     * 获取 View 全局可见的坐标
     */
    private static void getLocationOnScreen(View v, Rect outRect) {
        // 这里的 getGlobalVisibleRect 是获取的 View 可见的矩形，部分不可见的地方就获取不到
        v.getGlobalVisibleRect(outRect);
        // getGlobalVisibleRect yields window-relative coordinates, so the root view's screen
        // offset is added to convert them; e.g. a visible rect at (10, 20) in a window placed at
        // (0, 72) becomes (10, 92).
        int[] windowLocation = new int[2];
        View rootView = v.getRootView();
        rootView.getLocationOnScreen(windowLocation);
        outRect.offset(windowLocation[0], windowLocation[1]);
    }

    private void initDynamicProxy() {
        try {
            // Any Throwable is caught so that module construction still succeeds, with mQTrigger
            // left null.
            mQTrigger =
                    DynamicProxyFactory.produce(QTrigger.class,
                            getReactApplicationContext().getApplicationContext());
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    @Override
    public String getName() {
        // Name under which JS code reaches this module.
        return "QAV";
    }

    /**
     * 上报控件操作
     */
    @ReactMethod
    public void send(ReadableMap readableMap) {
        // Any exception while reading the fields or reporting is logged and the whole event is
        // dropped.
        try {
            String type = readableMap.getString("type");
            String id = readableMap.getString("id");
            String xpath = readableMap.getString("xpath");
            int tag = readableMap.getInt("tag");
            // customKey is optional and stays null when the key is absent.
            String customKey = null;
            if (readableMap.hasKey("customKey")) {
                customKey = readableMap.getString("customKey");
            }
            // Texts come from the tagged view's subtree; the list is empty rather than null when
            // nothing resolves.
            List<String> textArray = getTextsByTag(tag);
            String position = readableMap.getString("position");
            if (mQTrigger != null) {
                mQTrigger.onViewAction(type, position, id, xpath, customKey, textArray);
            }
            Timber.tag("qav").d("type: %s, id: %s, xpath: %s, text: %s, tag: %s, position: %s, customKey: %s",
                    type, id, xpath, textArray, tag, position, customKey);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @ReactMethod
    public void log(String id, String params) {
        // Forwards the id/params pair unchanged; it is silently ignored while mQTrigger is null.
        if (mQTrigger != null) {
            mQTrigger.set(id, params);
        }
    }


    /**
     * 记录页面跳转，并发送来源页面的全文
     */
    @ReactMethod
    public void pageToPage(ReadableMap readableMap) {
        // Only a numeric toTag is accepted; anything else resets the field so a tag from an
        // earlier transition is never reused.
        if (readableMap.hasKey(KEY_TO_TAG) && readableMap.getType(KEY_TO_TAG) == ReadableType.Number) {
            mRootViewTag = readableMap.getInt(KEY_TO_TAG);
        } else {
            mRootViewTag = INVALID_VALUE;
        }
        // The same reset rule applies to "to": a missing or non-string value clears mLastToPageId.
        if (readableMap.hasKey("to") && readableMap.getType("to") == ReadableType.String) {
            mLastToPageId = readableMap.getString("to");
        } else {
            mLastToPageId = null;
        }

        // The transition is reported before the text snapshot of the source page.
        doLogPageOperation(readableMap);
        doSendAllTextOperation(readableMap);
    }

    /**
     * 发送页面切换的数据
     * @param readableMap 收到的数据
     */
    private void doLogPageOperation(ReadableMap readableMap) {
        // An absent "from" or "to" is passed on as null.
        String from = readableMap.hasKey("from") ? readableMap.getString("from") : null;
        String to = readableMap.hasKey("to") ? readableMap.getString("to") : null;
        doLogPageOperation(from, to);
    }

    /**
     * Returns false only when pageTo or the logging throws; a null mQTrigger still yields true.
     */
    public boolean doLogPageOperation(String from, String to) {
        boolean result = true;
        try {
            if (mQTrigger != null) {
                mQTrigger.pageTo(from, to);
            }

            Timber.tag("qav").d("from: %s; to: %s", from, to);
        } catch (Throwable throwable) {
            Timber.e(throwable);
            result = false;
        }
        return result;
    }

    /**
     * 发送全文的数据
     * @param readableMap 收到的数据
     */
    private void doSendAllTextOperation(ReadableMap readableMap) {
        try {
            // 任一字段为Null时，忽略
            if (readableMap.getType("fromTag") == ReadableType.Null || readableMap.getType(KEY_TO_TAG) == ReadableType.Null) {
                return;
            }

            int fromTag = readableMap.getInt("fromTag");
            List<String> textArray = getTextsByTag(fromTag);
            if (mQTrigger != null) {
                // The snapshot is keyed by fromTag as a decimal string, e.g. tag 42 becomes "42".
                mQTrigger.textSnapshot(Integer.toString(fromTag), textArray);
            }

            Timber.tag("qav").d("send full text, pageId: %s, ");
        } catch (Throwable throwable) {
            Timber.e(throwable);
        }
    }

    /*
     *     const query = {
     *         trackId: '',
     *         tag: '',               // 必要
     * 	       id: '',
     * 	       xpath: '',
     * 	       position: '',
     *     };
     */
    @ReactMethod
    public void getXPath(ReadableMap query) {
        // Only a string trackId that parses as a long replaces the sentinel; an unparseable one is
        // logged and leaves -1, so no reply is sent.
        long trackId = INVALID_VALUE;
        try {
            if (query.hasKey("trackId") && query.getType("trackId") == ReadableType.String) {
                trackId = Long.parseLong(query.getString("trackId"));
            }
        } catch (Throwable throwable) {
            Timber.e(throwable);
        }
        // trackId 有效时，才回复结果
        if (trackId != INVALID_VALUE) {
            try {
                UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                int targetTag = query.getInt("tag");
                View targetView = uiManagerModule.resolveView(targetTag);
                // The reply carries id, xpath, position, the on-screen rectangle and the texts of
                // the resolved view.
                OpenApiForQAV.responseQueryCallback(trackId, transformToQAVInfoData(query, targetView));
            } catch (Throwable t) {
                // 调用异常时，本方法内响应
                Timber.e(t);
                // A valid trackId therefore still receives a null reply when resolving the view or
                // building the data fails.
                OpenApiForQAV.responseQueryCallback(trackId, null);
            }
        }
    }

    /**
     * 收集屏幕上可见的可点击控件信息并回传
     */
    @ReactMethod
    public void sendTouchableList(ReadableArray trackList) {
        // Entries that are not maps or lack a numeric tag are skipped, and tags with no view are
        // dropped without a log.
        int count = trackList.size();
        List<Map<String, Object>> resultList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ReadableMap readableMap = null;
            if (trackList.getType(i) == ReadableType.Map) {
                readableMap = trackList.getMap(i);
            }
            if (readableMap == null || !readableMap.hasKey("tag") || readableMap.getType("tag") != ReadableType.Number) {
                continue;
            }
            View targetView = findViewByTag(readableMap.getInt("tag"));
            if (targetView != null) {
                // 判断控件是否可见
                if (targetView.isShown() && isOnScreen(targetView)) {
                    resultList.add(transformToQAVInfoData(readableMap, targetView));
                } else {
                    Timber.d("QAVModule discard this view: %s", targetView.toString());
                }
            }
        }
        // The response id is the first kept entry's id, or "" when none survived; the list keeps
        // input order.
        Map<String, Object> finalData = new ArrayMap<>(2);
        if (!resultList.isEmpty()) {
            finalData.put("id", resultList.get(0).get("id"));
        } else {
            finalData.put("id", "");
        }
        finalData.put("list", resultList);
        OpenApiForQAV.responseTDCCallback(finalData);
    }

    /**
     * id, xpath and position are read unconditionally, and position is stored under "index". pos
     * holds screen coordinates plus derived sizes, e.g. left 10 and right 110 give a width of 100.
     */
    private Map<String, Object> transformToQAVInfoData(ReadableMap rawData, View targetView) {
        Map<String, Object> resultData = new ArrayMap<>();
        resultData.put("id", rawData.getString("id"));              // 必要
        resultData.put("xpath", rawData.getString("xpath"));        // 必要
        resultData.put("index", rawData.getString("position"));     // 必要
        Rect targetRect = new Rect();
        getLocationOnScreen(targetView, targetRect);
        Map<String, Object> position = new ArrayMap<>(4);
        position.put("left", targetRect.left);
        position.put("top", targetRect.top);
        position.put("right", targetRect.right);
        position.put("bottom", targetRect.bottom);
        position.put("width", targetRect.width());
        position.put("height", targetRect.height());
        resultData.put("pos", position);                            // 必要

        // Optional keys are copied only when present in the input map.
        if (rawData.hasKey("type")) {
            resultData.put("type", rawData.getString("type"));
        }
        if (rawData.hasKey("pageX")) {
            resultData.put("pageX", rawData.getDouble("pageX"));
        }
        if (rawData.hasKey("pageY")) {
            resultData.put("pageY", rawData.getDouble("pageY"));
        }
        if (rawData.hasKey("tag")) {
            int targetTag = rawData.getInt("tag");
            resultData.put("texts", getTextsByTag(targetTag));
        }

        if (rawData.hasKey("customKey")) {
            resultData.put("customKey", rawData.getString("customKey"));
        }

        return resultData;
    }

    /**
     * A tag without a view raises IllegalViewOperationException, which is logged so that the
     * method returns null instead of throwing.
     */
    private View findViewByTag(int tag) {
        UIManagerModule nativeUIModule = getReactApplicationContext().getCatalystInstance()
                .getNativeModule(UIManagerModule.class);
        View view = null;
        try {
            view = nativeUIModule.resolveView(tag);
        } catch (IllegalViewOperationException ex) {
            Timber.d(ex);
        }
        return view;
    }

    /**
     * Collects text depth-first from the resolved view. If resolving throws, it falls back to the
     * shadow node and adds text only for a ReactTextShadowNode. It always returns a list, possibly
     * empty.
     */
    private List<String> getTextsByTag(int targetTag) {
        List<String> textArray = new ArrayList<>();
        try {
            UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            // A tag without a native view makes resolveView throw, which leads into the
            // shadow-node fallback below.
            View view = uiManagerModule.resolveView(targetTag);
            if (view != null) {
                collectViewText(view, textArray);
            }
        } catch (Exception e) {
            Timber.tag("qav").e(e);
            try {
                UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                ReactShadowNode shadowNode = uiManagerModule.resolveShadowNode(targetTag);
                if (shadowNode != null) {
                    if (shadowNode instanceof ReactTextShadowNode) {
                        ReactTextShadowNode textShadowNode = (ReactTextShadowNode) shadowNode;
                        textArray.add(textShadowNode.getText());
                    }
                    if (shadowNode.isLayoutOnly()) {
                        Timber.tag("qav").d("isLayoutOnly");
                    }
                    if (shadowNode.isVirtual()) {
                        Timber.tag("qav").d("isVirtual");
                    }
                }
            } catch (Exception e1) {
                Timber.tag("qav").e(e);
            }
        }
        return textArray;
    }

    // 收集文本，半角冒号替换为全角冒号
    private void getDisplayViewText(View view, List<String> textList) {
        // Full-width colons keep the collected text apart from half-width ones, e.g. "Time: 10" is
        // collected as "Time： 10".
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String originalText = textView.getText().toString();
            String displayText = originalText.replace(":", "：");
            textList.add(displayText);
            Timber.tag("qav").d("viewName: %s, originalText: %s", textView.getClass().getName(), originalText);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int originalCount = viewGroup.getChildCount();
            for (int i = 0; i < originalCount; i++) {
                Timber.tag("qav").d("viewName: %s, originalCount: %s", viewGroup.getClass().getName(), originalCount);
                getDisplayViewText(viewGroup.getChildAt(i), textList);
            }
        }
    }

    /**
     * Same lookup and fallback as getTextsByTag, but with colons replaced on both paths;
     * getFullTextUseRootTag uses this variant.
     */
    private List<String> getTextArrayByTag(int targetTag) {
        List<String> textArray = new ArrayList<>();
        try {
            UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
            View view = uiManagerModule.resolveView(targetTag);
            if (view != null) {
                getDisplayViewText(view, textArray);
            }
        } catch (Exception e) {
            Timber.tag("qav").e(e);
            try {
                UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                ReactShadowNode shadowNode = uiManagerModule.resolveShadowNode(targetTag);
                if (shadowNode != null) {
                    if (shadowNode instanceof ReactTextShadowNode) {
                        ReactTextShadowNode textShadowNode = (ReactTextShadowNode) shadowNode;
                        textArray.add(textShadowNode.getText().replace(":", "："));
                    }
                    if (shadowNode.isLayoutOnly()) {
                        Timber.tag("qav").d("isLayoutOnly");
                    }
                    if (shadowNode.isVirtual()) {
                        Timber.tag("qav").d("isVirtual");
                    }
                }
            } catch (Exception e1) {
                Timber.tag("qav").e(e);
            }
        }
        return textArray;
    }

    private void collectViewText(View view, List<String> textList) {
        // Pre-order walk: every TextView, including subclasses, adds one entry even when its text
        // is empty, and non-text leaves add nothing.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            textList.add(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int originalCount = viewGroup.getChildCount();
            for (int i = 0; i < originalCount; i++) {
                collectViewText(viewGroup.getChildAt(i), textList);
            }
        }
    }

    private String getMD5(String str) throws NoSuchAlgorithmException {
        String md5 = null;
        // Null or empty input returns null without hashing; otherwise the digest of the string's
        // default-charset bytes is hex-encoded.
        if (!TextUtils.isEmpty(str)) {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            byte[] digest = algorithm.digest(str.getBytes());
            md5 = Hex.encodeHex(digest, false);
            Timber.e("str: %s; md5: %s", str, digest);
        }
        return md5;
    }

    private String byteToHex(byte[] b) {
        String hs = null;
        if (b != null) {
            StringBuilder stmp = new StringBuilder();
            for (int n = 0; n < b.length; n++) {
                // Each byte becomes two lowercase hex digits, with values below 0x10 zero-padded;
                // e.g. 0x0A becomes "0a" and 0xFF becomes "ff".
                if ((b[n] & 0xFF) < 0x10) {
                    stmp.append("0");
                }
                stmp.append(Integer.toHexString(b[n] & 0xFF));
            }
            hs = stmp.toString();
        }
        return hs;
    }

    /**
     * 获取全文
     * @return 文本列表，无有效根视图时为 null
     */
    public List<String> getFullTextUseRootTag() {
        // null means there is no valid root tag or the lookup failed, while an empty list means
        // the tag was looked up but no text was found.
        List<String> result = null;
        if (mRootViewTag != INVALID_VALUE) {
            try {
                result = getTextArrayByTag(mRootViewTag);
            } catch (Throwable throwable) {
                Timber.e(throwable);
            }
        }
        return result;
    }

    /**
     * 获取最近一次跳转的目标页面 id
     * @return String
     */
    public String getLastPageId() {
        return mLastToPageId;
    }

    /**
     * 判断控件在屏幕上是否有可见区域
     */
    private boolean isOnScreen(View target) {
        // A false result from getGlobalVisibleRect means nothing is visible, and a true result
        // with zero width or height still counts as off-screen.
        if (target.getGlobalVisibleRect(mViewRect)) {
            return mViewRect.width() > 0 && mViewRect.height() > 0;
        }
        // The scratch rect is marked with -1 values so that a stale rectangle is not left behind.
        mViewRect.set(-1, -1, -1, -1);
        return false;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        // OpenApiForQAV is released after the superclass teardown, matching the init in the
        // constructor.
        OpenApiForQAV.release();
    }
}
