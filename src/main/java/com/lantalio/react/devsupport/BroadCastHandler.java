/*
 * Keeps a name-to-receiver map and mirrors each entry with a registration on the app's
 * LocalBroadcastManager, using the name as the intent action. Register and unregister are
 * synchronized so the map and the manager change together. Send checks only the name pattern and
 * not the map, so a notification for a legal name with no receiver is still broadcast.
 * ReactSdk.getApplication() must return the app before any of these calls.
 */
package com.lantalio.react.devsupport;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lantalio.react.ReactSdk;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Named notifications over the local broadcast manager, one receiver per name. A legal name has
 * three word parts joined by '-', as "a-b-c".
 */
public class BroadCastHandler {

    /**
     * \w covers letters, digits and underscore, and matches() needs the whole string. So
     * "page-load-done" passes, while "a-b", "a-b-c-d" and "a b-c-d" fail.
     */
    private static final Pattern LEGAL_NAME = Pattern.compile("\\w+-\\w+-\\w+");
    private static final BroadCastHandler sInstance = new BroadCastHandler();

    /**
     * LinkedHashMap keeps the names in registration order for getUnModifiableNameSet.
     */
    private final Map<String, BroadcastReceiver> mReceivers = new LinkedHashMap<>();

    public static BroadCastHandler getInstance() {
        return sInstance;
    }

    public boolean isLegalName(String name) {
        return name != null && LEGAL_NAME.matcher(name).matches();
    }

    public synchronized Collection<String> getUnModifiableNameSet() {
        // The returned set is a view backed by the map, so later register and unregister calls
        // show through it.
        return Collections.unmodifiableSet(mReceivers.keySet());
    }

    /**
     * False for an illegal name or one that has a receiver already.
     */
    public synchronized boolean registerNotification(String name, BroadcastReceiver receiver) {
        if (!isLegalName(name) || mReceivers.containsKey(name)) {
            return false;
        }
        // The name is the filter's only action, so the receiver gets exactly the intents sent
        // under that name.
        LocalBroadcastManager.getInstance(ReactSdk.getApplication()).registerReceiver(receiver, new IntentFilter(name));
        mReceivers.put(name, receiver);
        return true;
    }

    public synchronized boolean unregisterNotification(String name) {
        // Null, empty and never-registered names return false without touching the manager.
        BroadcastReceiver receiver = TextUtils.isEmpty(name) ? null : mReceivers.remove(name);
        if (receiver == null) {
            return false;
        }
        LocalBroadcastManager.getInstance(ReactSdk.getApplication()).unregisterReceiver(receiver);
        return true;
    }

    public void sendNotification(String name, Bundle bundle) {
        if (!isLegalName(name)) {
            return;
        }
        Intent intent = new Intent(name);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        LocalBroadcastManager.getInstance(ReactSdk.getApplication()).sendBroadcast(intent);
    }
}
