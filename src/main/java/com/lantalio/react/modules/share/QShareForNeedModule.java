/*
 * Each bridge method flattens the JS map to string pairs and wraps the two JS callbacks in the
 * share library's callback type. It then passes both, with the current activity, to the single
 * Share from ShareFactory. WeChat shares use WeChatShare.Callback, and the other channels use
 * Share.Callback. Results come back as string maps and are turned into bridge maps before reaching
 * JS.
 */
package com.lantalio.react.modules.share;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Sharing from JS: WeChat timeline and chat, QQ, Weibo, SMS and e-mail, each answering its success
 * or fail callback with a map ({desc, code} on failure).
 */
public class QShareForNeedModule extends ReactContextBaseJavaModule {

    public QShareForNeedModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTShareForNeed";
    }

    @ReactMethod
    public void weChatTimeline(ReadableMap data, Callback success, Callback fail) {
        // The activity is read at call time and may be null if no activity is in front.
        ShareFactory.getInstance().timeline(toMap(data), weChatCallback(success, fail), getCurrentActivity());
    }

    @ReactMethod
    public void weChatMessage(ReadableMap data, Callback success, Callback fail) {
        ShareFactory.getInstance().wechatMessage(toMap(data), weChatCallback(success, fail), getCurrentActivity());
    }

    @ReactMethod
    public void qqMessage(ReadableMap data, Callback success, Callback fail) {
        ShareFactory.getInstance().qqMessage(toMap(data), callback(success, fail), getCurrentActivity());
    }

    @ReactMethod
    public void weibo(ReadableMap data, Callback success, Callback fail) {
        ShareFactory.getInstance().weibo(toMap(data), callback(success, fail), getCurrentActivity());
    }

    @ReactMethod
    public void sms(ReadableMap data, Callback success, Callback fail) {
        Map<String, String> map = toMap(data);
        // The content value is also passed on its own as a StringBuffer. It is null when the map
        // has no content key or its value is null.
        String content = map.get("content");
        ShareFactory.getInstance().sms(map, callback(success, fail), getCurrentActivity(),
                content == null ? null : new StringBuffer(content));
    }

    @ReactMethod
    public void email(ReadableMap data, Callback success, Callback fail) {
        ShareFactory.getInstance().email(toMap(data), callback(success, fail), getCurrentActivity());
    }

    /**
     * Every value is turned into text with String.valueOf, so types are lost. The bridge reads JS
     * numbers as doubles, so a JS 3 arrives as "3.0", and a nested map becomes its toString text.
     * Null values stay null.
     */
    private static Map<String, String> toMap(ReadableMap data) {
        Map<String, String> map = new HashMap<>();
        if (data != null) {
            for (Map.Entry<String, Object> e : data.toHashMap().entrySet()) {
                map.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return map;
    }

    /**
     * Each pair is copied as a string. A null map gives an empty map, so JS always receives an
     * object.
     */
    private static WritableMap toWritable(Map<String, String> map) {
        WritableMap result = Arguments.createMap();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                result.putString(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    /**
     * React Native lets each JS callback be invoked only once. A second success or fail from Share
     * for the same request would therefore fail on the bridge.
     */
    private static Share.Callback callback(final Callback success, final Callback fail) {
        return new Share.Callback() {
            @Override
            public void fail(Map<String, String> map) {
                fail.invoke(toWritable(map));
            }

            @Override
            public void success(Map<String, String> map) {
                success.invoke(toWritable(map));
            }
        };
    }

    private static WeChatShare.Callback weChatCallback(final Callback success, final Callback fail) {
        return new WeChatShare.Callback() {
            @Override
            public void success(Map<String, String> map) {
                success.invoke(toWritable(map));
            }

            @Override
            public void fail(Map<String, String> map) {
                fail.invoke(toWritable(map));
            }

            // Image download results are not forwarded to JS; only success and fail reach it.
            @Override
            public void imageDownSuccess(String message) {
            }
        };
    }
}
