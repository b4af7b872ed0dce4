/*
 * Declares the cookie operations a host must supply: setting and removing cookies by key or by
 * whole cookie string, with or without an asynchronous Boolean result, plus reading, presence
 * checks, expiry cleanup and sync.
 */
package com.lantalio.react.base;

import android.webkit.ValueCallback;

/**
 * The host's cookie store, used by the cookie and image upload modules.
 */
public abstract class YRNCookieManagerHandler {

    public abstract void setCookie(String domain, String key, String value);

    /**
     * Overloads that take a ValueCallback report completion asynchronously, while the others
     * return nothing.
     */
    public abstract void setCookie(String url, String key, String value, ValueCallback<Boolean> callback);

    public abstract void setCookie(String domain, String cookie);

    public abstract void setCookie(String url, String cookie, ValueCallback<Boolean> callback);

    public abstract void removeCookie(String url, String key);

    public abstract void removeCookie(String url, String key, ValueCallback<Boolean> callback);

    public abstract boolean acceptCookie();

    public abstract String getCookie(String url);

    public abstract boolean hasCookies();

    public abstract void removeExpiredCookie();

    public abstract void onSync();
}
