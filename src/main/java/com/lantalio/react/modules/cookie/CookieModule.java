/*
 * React Native bridge module, registered as "CookieManager", that lets JavaScript read, write,
 * remove and sync cookies through a cookie manager handler taken once from the runtime
 * configuration. Each bridge method first checks that handler; when it is null, the method reports
 * a fixed failure string through a callback instead of acting. Reads split the stored cookie
 * string on ';' and match a "key=" prefix. Writes build a Set-Cookie style string with optional
 * attributes. Removal either searches outward through the host's parent domains for the key, or
 * overwrites the cookie with a past expiry and then purges expired cookies.
 */
package com.lantalio.react.modules.cookie;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.base.YRNCookieManagerHandler;
import com.cyvabex.core.log.Timber;

import java.util.Date;

/**
 * Description: cookie Module
 */
public class CookieModule extends ReactContextBaseJavaModule
{

    /**
     * Resolved once in the constructor and may be null; every bridge method checks it before use.
     */
    private YRNCookieManagerHandler yrnCookieManager;

    public CookieModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        // Read only at construction, so a handler configured later is not picked up by this module
        // instance.
        yrnCookieManager = QRNRuntime.getInstance().getQRNConfigure().getCookieManagerHandler();
    }

    @Override
    public String getName()
    {
        return "CookieManager";
    }

    @ReactMethod
    public void getCookieForKey(String key, String url, Callback success, Callback failure)
    {
        if (yrnCookieManager == null)
        {
            failure.invoke("todo 尚未实现通用CookieModule");
            return;
        }
        String cookie = yrnCookieManager.getCookie(url);
        if (TextUtils.isEmpty(cookie))
        {
            success.invoke(Arguments.createMap());
            return;
        }
        String[] items = cookie.split(";");
        for (String item : items)
        {
            item = item.trim();
            // The '=' in the prefix stops key "id" from matching an item like "idx=1".
            if (item.startsWith(key + "="))
            {
                // getValue returns "" for values containing '=' or for empty values, so such an
                // item is skipped and the loop keeps scanning later items.
                String value = getValue(item);
                if (!TextUtils.isEmpty(value))
                {
                    Uri uri = Uri.parse(url);
                    WritableMap map = Arguments.createMap();
                    map.putString("key", key);
                    map.putString("value", value);
                    map.putString("domain", uri.getHost());
                    success.invoke(map);
                    return;
                }
            }
        }
        // Key not found.
        success.invoke(Arguments.createMap());
    }

    @ReactMethod
    public void setCookie(ReadableMap cookieMap, Callback callback)
    {
        if (yrnCookieManager == null)
        {
            callback.invoke("todo 尚未实现通用CookieModule");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(cookieMap.getString("key") + "=" + cookieMap.getString("value") + "; Domain=" + cookieMap.getString("domain"));
        if (cookieMap.hasKey("path"))
        {
            String path = cookieMap.getString("path");
            if (!TextUtils.isEmpty(path))
            {
                sb.append("; Path=" + path);
            }
        }
        if (cookieMap.hasKey("expires"))
        {
            String expires = cookieMap.getString("expires");
            if (!TextUtils.isEmpty(expires))
            {
                sb.append("; Expires=" + expires);
            }
        }
        if (cookieMap.hasKey("secure"))
        {
            boolean secure = cookieMap.getBoolean("secure");
            if (secure)
            {
                sb.append("; Secure");
            }
        }
        if (cookieMap.hasKey("httpOnly"))
        {
            boolean httpOnly = cookieMap.getBoolean("httpOnly");
            if (httpOnly)
            {
                sb.append("; HttpOnly");
            }
        }
        // The domain string is passed as the URL argument, so the cookie is stored against that
        // domain.
        yrnCookieManager.setCookie(cookieMap.getString("domain"), sb.toString());
        callback.invoke(Arguments.createMap());
    }

    @ReactMethod
    public void removeCookieForKey(String key, String url, Callback callback)
    {
        if (yrnCookieManager != null)
        {
            String domain = findDomainByKey(key, Uri.parse(url).getHost());
            if (domain != null)
            {
                yrnCookieManager.removeCookie(domain, key);
            }
            else
            {
                Timber.w("没有找到要删除的相对应的Key, Key: %s, Url: %s", key, url);
            }
            callback.invoke(Arguments.createMap());
        }
        else
        {
            callback.invoke("todo 尚未实现通用CookieModule");
        }
    }

    @ReactMethod
    public void removeCookie(ReadableMap map, Callback callback)
    {
        if (yrnCookieManager != null)
        {
            if (map.hasKey("key") && map.hasKey("domain") && map.hasKey("value"))
            {
                StringBuilder sb = new StringBuilder();
                sb.append(map.getString("key") + "=" + map.getString("value"));
                if (map.hasKey("path"))
                {
                    String path = map.getString("path");
                    if (!TextUtils.isEmpty(path))
                    {
                        sb.append("; Path=" + path);
                    }
                }
                // Ten seconds before now, formatted as a GMT date string, which guarantees the
                // cookie is already expired when set.
                sb.append("; Expires=" + new Date(System.currentTimeMillis() - 10000).toGMTString());
                yrnCookieManager.setCookie(map.getString("domain"), sb.toString());
                // The overwrite alone only marks the cookie expired; this purge is what actually
                // removes it.
                yrnCookieManager.removeExpiredCookie();
                callback.invoke(Arguments.createMap());
            }
            else
            {
                WritableMap result = Arguments.createMap();
                result.putString("fail", " key or domain is null");
                callback.invoke(result);
            }
        }
        else
        {
            callback.invoke("todo 尚未实现通用CookieModule");
        }
    }

    @ReactMethod
    public void syncCookie(Callback callback)
    {
        if (yrnCookieManager == null)
        {
            callback.invoke("todo 尚未实现通用CookieModule");
            return;
        }
        yrnCookieManager.onSync();
        callback.invoke(Arguments.createMap());
    }


    private String getValue(String item)
    {
        String[] strings = item.split("=");
        if (strings.length == 2)
        {
            return strings[1];
        }
        return "";
    }

    private String findDomainByKey(String key, String hostname)
    {
        if (!TextUtils.isEmpty(hostname))
        {
            // Start from the last two labels and prepend one label per step
            String[] strings = hostname.split("\\.");
            // Index of the second-to-last label; negative when the host has no dot.
            int i = strings.length - 2;
            if (i >= 0)
            {
                StringBuilder sb = new StringBuilder(hostname.length());
                String domain = sb.append('.').append(strings[i]).append('.').append(strings[i + 1]).toString();
                while (true)
                {
                    if (yrnCookieManager != null)
                    {
                        String cookie = yrnCookieManager.getCookie(domain);
                        if (cookie != null && containsUseTrim(cookie.split(";"), key))
                        {
                            return domain;
                        }
                    }
                    // Stops before prepending label 0, so the full host is never tried in dotted
                    // form. For "example.com", only ".example.com" is checked before falling back
                    // to the bare host.
                    if (--i <= 0)
                    {
                        break;
                    }
                    // Prepends the next label and then a dot to the accumulated builder, growing
                    // ".example.com" into ".b.example.com".
                    domain = sb.insert(0, strings[i]).insert(0, '.').toString();
                }
                // 找不到则尝试直接使用Host
                String hostCookie = yrnCookieManager == null ? null : yrnCookieManager.getCookie(hostname);
                if (hostCookie != null && containsUseTrim(hostCookie.split(";"), key))
                {
                    return hostname;
                }
                else
                {
                    return null;
                }
            }
        }
        return null;
    }

    private boolean containsUseTrim(String[] array, String key)
    {
        if (array == null || array.length == 0)
        {
            return false;
        }
        for (String item : array)
        {
            if (!TextUtils.isEmpty(item) && item.trim().startsWith(key + "="))
            {
                return true;
            }
        }
        return false;
    }

}
