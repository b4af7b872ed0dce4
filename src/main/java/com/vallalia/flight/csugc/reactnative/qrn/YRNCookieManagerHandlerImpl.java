/*
 * Adapts the YRNCookieManagerHandler base class onto WebSynCookieUtil. The constructor prepares
 * the utility's static context and sync callback, and each override forwards to the matching
 * static method. onSync goes through WebSynCookieUtil.synCookie and back into the callback
 * installed here.
 */
package com.vallalia.flight.csugc.reactnative.qrn;

import android.content.Context;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.lantalio.react.base.YRNCookieManagerHandler;

public class YRNCookieManagerHandlerImpl extends YRNCookieManagerHandler {


    /**
     * Each new instance replaces the static callback, so sync uses the application context of the
     * most recently constructed handler.
     */
    public YRNCookieManagerHandlerImpl(Context context){
        WebSynCookieUtil.setupContext(context);
        // Hands WebSynCookieUtil its sync, which writes the WebView cookie store out.
        final Context appContext = context.getApplicationContext();
        WebSynCookieUtil.callback = new WebSynCookieUtil.ISyncCookie() {
            @Override
            public void onSync() {
                // createInstance returns the CookieSyncManager singleton, so sync runs on it
                // directly.
                CookieSyncManager.createInstance(appContext).sync();
            }
        };
    }

    @Override
    public void setCookie(String domain, String key, String value) {
        WebSynCookieUtil.setCookie(domain, key, value);
    }

    @Override
    public void setCookie(String url, String key, String value, ValueCallback<Boolean> callback) {
        WebSynCookieUtil.setCookie(url, key, value);
        // Reports true as soon as the call returns, without checking the cookie store; callback
        // must not be null.
        callback.onReceiveValue(true);
    }

    @Override
    public void setCookie(String domain, String value) {
        WebSynCookieUtil.setCookie(domain, value);
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        WebSynCookieUtil.setCookie(url, value);
        // Reports success unconditionally, the same way as the keyed overload.
        callback.onReceiveValue(true);
    }

    @Override
    public void removeCookie(String url, String key) {
        WebSynCookieUtil.removeCookie(url, key);
    }

    @Override
    public void removeCookie(String url, String key, ValueCallback<Boolean> callback) {
        WebSynCookieUtil.removeCookie(url, key);
        callback.onReceiveValue(true);
    }

    @Override
    public boolean acceptCookie(){
       return WebSynCookieUtil.acceptCookie();
    }

    @Override
    public String getCookie(String url){
        return WebSynCookieUtil.getCookie(url);
    }
    @Override
    public  boolean hasCookies(){
        return WebSynCookieUtil.hasCookies();
    }

    @Override
    public void removeExpiredCookie(){
        WebSynCookieUtil.removeExpiredCookie();
    }


    @Override
    public void onSync() {
        WebSynCookieUtil.synCookie();
    }
}
