/*
 * Pairs native listeners with replies that JS sends later. The manager is a single process-wide
 * object, reached through getInstance, that both the registering side and NativeEventModule use.
 */
package com.lantalio.react.modules.nativevent;

import com.facebook.react.bridge.ReadableMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Native listeners waiting for a JS reply, each under its callback id; a reply is delivered once.
 */
public class QNativeEventManager {

    private static final QNativeEventManager sInstance = new QNativeEventManager();

    /**
     * A ConcurrentHashMap allows put and remove from different threads without extra locking.
     */
    private final Map<String, OnNativeEventListener> mListeners = new ConcurrentHashMap<>();

    public static QNativeEventManager getInstance() {
        return sInstance;
    }

    /**
     * A second listener registered under the same id replaces the first, which then never receives
     * a reply.
     */
    public void addNativeEventListener(String id, OnNativeEventListener listener) {
        mListeners.put(id, listener);
    }

    public void sendNativeEvent(String id, ReadableMap args) {
        // A null id is checked first because ConcurrentHashMap rejects null keys. Replies with an
        // unknown or already used id are dropped silently.
        OnNativeEventListener listener = id == null ? null : mListeners.remove(id);
        if (listener != null) {
            listener.onNativeEventReceived(args);
        }
    }

    public interface OnNativeEventListener {
        void onNativeEventReceived(ReadableMap args);
    }
}
