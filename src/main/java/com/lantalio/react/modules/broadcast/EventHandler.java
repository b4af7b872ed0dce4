/*
 * Keeps a map from notification name to the single receiver registered for it with the
 * application's LocalBroadcastManager, and sends or unregisters broadcasts by that name.
 * Registering and sending accept only names that match REGIX, while unregistering only needs a
 * non-empty name. The map is the only record of what is registered, so unregisterAllNotification
 * can undo every registration.
 */
package com.lantalio.react.modules.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lantalio.react.ReactSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EventHandler {

    /**
     * Must match the whole name: three runs of word characters joined by two hyphens. "a-b-c"
     * passes, but "a-b" and "a-b-c-d" fail, because \w does not match a hyphen.
     */
    private static final String REGIX = "\\w+-\\w+-\\w+";
    private Map<String, BroadcastReceiver> broadcastReceiverMap = new HashMap<>();

    /**
     * 注册广播
     *
     * @param name
     * @param broadcastReceiver
     */
    public void registerNotification(String name, BroadcastReceiver broadcastReceiver) {
        if (TextUtils.isEmpty(name) || !isLegalName(name)) {
            return;
        }
        // An existing entry wins; the receiver passed in is then neither registered nor stored.
        BroadcastReceiver broadcast = broadcastReceiverMap.get(name);
        if (broadcast == null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReactSdk.getApplication());
            IntentFilter intentFilter = new IntentFilter(name);
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

            // Storing the receiver after registering it is what lets unregisterNotification and
            // unregisterAllNotification find it later.
            broadcastReceiverMap.put(name, broadcastReceiver);
        }
    }

    /**
     * 移除广播
     *
     * @param name
     */
    public void unregisterNotification(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        BroadcastReceiver broadcast = broadcastReceiverMap.get(name);
        if (broadcast != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReactSdk.getApplication());
            localBroadcastManager.unregisterReceiver(broadcast);
            // Removing the entry lets the same name be registered again afterwards.
            broadcastReceiverMap.remove(name);
        }
    }

    /**
     * 移除所有注册的通知
     */
    public void unregisterAllNotification() {
        for (BroadcastReceiver broadcast : broadcastReceiverMap.values()) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReactSdk.getApplication());
            localBroadcastManager.unregisterReceiver(broadcast);
        }
        // The map is cleared after the loop, because removing entries while iterating over
        // values() would throw ConcurrentModificationException.
        broadcastReceiverMap.clear();
    }

    /**
     * 发送广播
     *
     * @param name
     * @param bundle
     */
    public void sendNotification(String name, Bundle bundle) {
        if (TextUtils.isEmpty(name) || !isLegalName(name)) {
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ReactSdk.getApplication());
        Intent intent = new Intent();
        intent.setAction(name);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 检查名字正确性
     * 
     * @param name
     * @return
     */
    public boolean isLegalName(String name) {
        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(REGIX);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }
}
