/*
 * Static helpers that write, clear, read and inspect WebView cookies through CookieManager, plus a
 * pluggable sync hook. setupContext must run first so that each CookieSyncManager.createInstance
 * call gets a context. Each write then turns on cookie acceptance, sets the cookie string and
 * flushes it with sync.
 */
package com.vallalia.flight.csugc.reactnative.qrn;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class WebSynCookieUtil {

    private static Context applicationContext;
    /**
     * Package-visible, set by YRNCookieManagerHandlerImpl; synCookie does nothing while it is null.
     */
    static ISyncCookie callback = null;
    public static void setupContext(final Context appContext){
        // Stores the application context rather than the one passed in, so a passed Activity is
        // not held by this static field.
        applicationContext = appContext.getApplicationContext();
    }

    /**
     * Only runs the installed callback; the write methods below call sync themselves.
     */
    public static void synCookie(){
        if(callback != null) {
            callback.onSync();
        }
    }

    public static void addCookie(String url, String key, String value){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // For url "host", key "k" and value "v" the stored string is "k=v; domain=host", so the
        // url also serves as the domain attribute.
        cookieManager.setCookie(url, key+"="+value+"; domain="+url);
        CookieSyncManager.getInstance().sync();
    }

    public static void removeCookie(String url, String key){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears the cookie by overwriting it with an empty value, e.g. "k=; domain=host".
        cookieManager.setCookie(url, key+"=; domain="+url);
        CookieSyncManager.getInstance().sync();
    }


    public static void setCookie(String url, String key, String value){
        addCookie(url, key, value);
    }

    /**
     * The caller supplies the whole cookie string, including any attributes.
     */
    public static void setCookie(String domain, String value){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(domain, value);
        CookieSyncManager.getInstance().sync();
    }

    public static boolean acceptCookie(){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        // Reads such as this one skip sync, since nothing is written.
        return cookieManager.acceptCookie();
    }

    public static String getCookie(String url){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
       return cookieManager.getCookie(url);
    }
    public static  boolean hasCookies(){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.hasCookies();
    }

    public static void removeExpiredCookie(){
        CookieSyncManager.createInstance(applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeExpiredCookie();
        CookieSyncManager.getInstance().sync();
    }
    public interface ISyncCookie{
        void onSync();
    }
}
