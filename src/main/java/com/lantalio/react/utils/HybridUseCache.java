/*
 * Process-wide throttle keyed by tag: setTag records the current time, and isValid is true for a
 * null or never-set tag or once 1000 ms have passed since that tag was last set. The nested holder
 * class supplies one lazily created shared instance.
 */
package com.lantalio.react.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HybridUseCache {

    private Map<String,Long> map = new ConcurrentHashMap();
    private static final long TIME = 1000;

    public static HybridUseCache getInstance() {
        return UseCacheHolder.INSTANCE;
    }

    private HybridUseCache() {
    }

    private static class UseCacheHolder {
        private final static HybridUseCache INSTANCE = new HybridUseCache();
    }

    public void setTag(String tag) {
        if (tag == null) {
            return;
        }
        map.put(tag,System.currentTimeMillis());
    }

    public boolean isValid(String tag) {
        Long oldTime = tag == null ? null : map.get(tag);
        if(oldTime == null) {
            return true;
        } else {
            // A tag set at 5000 ms gives false at 5999 ms and true at 6000 ms.
            if(System.currentTimeMillis() - oldTime >= TIME){
                return true;
            }
            return false;
        }
    }
}
