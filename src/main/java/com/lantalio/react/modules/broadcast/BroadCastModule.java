/*
 * Bridges broadcasts between JavaScript and Android for the React Native module registered as
 * "QRCTBroadCastManager". sendBroadcast emits a device event into cached React instances: a single
 * instance chosen by hybrid id, or every Dirty instance when no target is given.
 * sendNativeBroadcast turns a map into a local Android broadcast. sendNotification,
 * addNotification and removeNotification all go through one EventHandler. A notification carries
 * its data as a JSON string under "data", and a receiver added by addNotification parses it back
 * into a map and emits it to this module's own JS context under the same name. Receivers stay
 * registered until removeNotification is called or the catalyst instance is destroyed, which
 * unregisters all of them.
 */
package com.lantalio.react.modules.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.utils.ReactNativeJson;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.cache.YReactCacheManager;

public class BroadCastModule extends ReactContextBaseJavaModule {

    /**
     * Holds every receiver registered through addNotification for this module instance; it is
     * created once in the constructor, so all notification calls share one name-to-receiver map.
     */
    private EventHandler eventHandler;

    public BroadCastModule(ReactApplicationContext reactContext) {
        super(reactContext);
        eventHandler = new EventHandler();
    }

    @Override
    public String getName() {
        return "QRCTBroadCastManager";
    }
    
    /**
     * 发送 JS 端广播
     *
     * @param name        广播名字
     * @param data        广播数据 (如果广播 name 相同，对应的 data 数据结构要相同)
     * @param targetBiz   指定对应的cb 为空则所有cb均收到该广播
     */
    @ReactMethod
    public void sendBroadcast(final String name, final ReadableMap data, final String targetBiz) {
        // A non-empty targetBiz (TextUtils also treats null as empty) selects one cached instance
        // whose YCore is Dirty and whose QRNInfo hybrid id equals targetBiz.
        if (!TextUtils.isEmpty(targetBiz)) {
            ReactInstanceManager mng = YReactCacheManager.getInstance().findReactInstanceManager(new YReactCacheManager.CacheFilter() {
                @Override
                public boolean hitIt(ReactInstanceManager manager) {
                    return manager.hasYCore()
                            && manager.getYCore().instanceState == YInstanceState.Dirty
                            && targetBiz.equals(manager.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId);
                }
            });
            // The chosen instance may not have a live context yet; in that case the event is
            // dropped without any error.
            if (mng != null && mng.getCurrentReactContext() != null) {
                // transformMap builds a new WritableMap for this emit; a null data map is passed
                // on as null.
                mng.getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(name, transformMap(data));
            }
        } else {
            // With no target, every cached instance whose YCore is in the Dirty state and that has
            // a current context receives the event.
            YReactCacheManager.getInstance().walk(new YReactCacheManager.CacheFilter() {
                @Override
                public boolean hitIt(ReactInstanceManager manager) {
                    return manager.hasYCore()
                            && manager.getYCore().instanceState == YInstanceState.Dirty
                            && manager.getCurrentReactContext() != null;
                }

            }, new YReactCacheManager.Callback() {

                @Override
                public void apply(ReactInstanceManager manager) {
                    // transformMap runs inside apply, so each receiving instance gets its own
                    // newly built map rather than one shared object.
                    manager.getCurrentReactContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(name, transformMap(data));
                }
            });
        }

    }
    
    /**
     * 发送 Native 端广播
     *
     * @param name
     * @param data
     */
    @ReactMethod
    public void sendNativeBroadcast(String name, ReadableMap data) {
        // A null or empty name sends nothing.
        if (name == null || "".equals(name)) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent();
        intent.setAction(name);
        // When Arguments.toBundle gives null, the intent is sent with the action only and no
        // extras.
        Bundle bundle = Arguments.toBundle(data);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Unlike sendNotification, the name is not checked against EventHandler's pattern, and the
        // data travels as bundle extras rather than as a JSON string under "data".
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * 发送通知
     *
     * @param name
     * @param data
     */
    @ReactMethod
    public void sendNotification(String name, ReadableMap data) {
        // Names that fail EventHandler's three-part pattern, for example "biz-event", are dropped
        // silently, while "biz-page-event" passes.
        if (TextUtils.isEmpty(name) || !eventHandler.isLegalName(name)) {
            return;
        }
        String dataStr;
        // Null data becomes the string of an empty JSON object, so a receiver always finds a data
        // string.
        if (data == null) {
            dataStr = new JSONObject().toString();
        } else {
            try {
                // If the conversion throws, the stack trace is printed and nothing is sent.
                dataStr = ReactNativeJson.convertMapToJson(data).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // The receiver created in addNotification reads only "data"; "name" just travels with the
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("data", dataStr);
        eventHandler.sendNotification(name, bundle);
    }

    /**
     * 添加通知
     *
     * @param name
     */
    @ReactMethod
    public void addNotification(final String name) {
        if (TextUtils.isEmpty(name) || !eventHandler.isLegalName(name)) {
            return;
        }
        // registerNotification ignores a name that already has a receiver, so calling this twice
        // for the same name keeps the first receiver, and JS gets one event per notification.
        eventHandler.registerNotification(name, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // A broadcast with no string under "data" emits an empty map; this
                        // happens, for example, when it comes from sendNativeBroadcast with a map
                        // that lacks that key.
                        String data = bundle.getString("data");
                        WritableMap writableMap;
                        if (TextUtils.isEmpty(data)) {
                            writableMap = Arguments.createMap();
                        } else {
                            try {
                                // Data that cannot be parsed as a JSON object prints the stack
                                // trace and drops the event.
                                JSONObject jsonObject = JSONObject.parseObject(data);
                                writableMap = ReactNativeJson.convertJsonToMap(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // The event goes to this module's own context, not to the cached instances
                        // that sendBroadcast targets.
                        getReactApplicationContext()
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit(name, writableMap);
                    }
                }
            }
        });
    }

    /**
     * 移除通知
     *
     * @param name
     */
    @ReactMethod
    public void removeNotification(String name) {
        // No pattern check is needed here; a name that was never registered just finds no receiver
        // in EventHandler.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        eventHandler.unregisterNotification(name);
    }
    
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregistering on destroy stops receivers that hold this module from emitting into a
        // torn-down context.
        eventHandler.unregisterAllNotification();
    }
    
    /**
     * Deep-copies a ReadableMap into a new WritableMap, key by key, according to each value's
     * type. Numbers are always copied as doubles, keys of any other type are skipped, and a null
     * input returns null.
     */
    private WritableMap transformMap(ReadableMap from) {
        if (from == null) {
            return null;
        }
        WritableMap to = Arguments.createMap();
        ReadableMapKeySetIterator iter = from.keySetIterator();
        while (iter.hasNextKey()) {
            String key = iter.nextKey();
            ReadableType type = from.getType(key);
            if (type == ReadableType.String) {
                to.putString(key, from.getString(key));
            } else if (type == ReadableType.Number) {
                to.putDouble(key, from.getDouble(key));
            } else if (type == ReadableType.Map) {
                // Nested maps are copied recursively, so the result shares no objects with the
                // input.
                to.putMap(key, transformMap(from.getMap(key)));
            } else if (type == ReadableType.Boolean) {
                to.putBoolean(key, from.getBoolean(key));
            } else if (type == ReadableType.Array) {
                to.putArray(key, transformArray(from.getArray(key)));
            } else if (type == ReadableType.Null) {
                to.putNull(key);
            }
        }
        return to;
    }

    /**
     * Works like transformMap, but for arrays: elements are copied by type in index order, and
     * nested maps and arrays go through the matching method recursively.
     */
    private WritableArray transformArray(ReadableArray from) {
        if (from == null) {
            return null;
        }
        WritableArray to = Arguments.createArray();
        for (int i = 0; i < from.size(); i++) {
            ReadableType type = from.getType(i);
            if (type == ReadableType.String) {
                to.pushString(from.getString(i));
            } else if (type == ReadableType.Number) {
                to.pushDouble(from.getDouble(i));
            } else if (type == ReadableType.Map) {
                to.pushMap(transformMap(from.getMap(i)));
            } else if (type == ReadableType.Boolean) {
                to.pushBoolean(from.getBoolean(i));
            } else if (type == ReadableType.Array) {
                to.pushArray(transformArray(from.getArray(i)));
            } else if (type == ReadableType.Null) {
                to.pushNull();
            }
        }
        return to;
    }
}
