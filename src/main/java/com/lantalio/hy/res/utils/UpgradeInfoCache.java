/*
 * Keeps in memory the latest HybridInfo per hybrid id; a later put for the same id replaces the
 * earlier one.
 */
package com.lantalio.hy.res.utils;

import com.lantalio.hy.res.model.HybridInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The newest package version the update server has announced for each hybrid id.
 */
public class UpgradeInfoCache {

    private static final UpgradeInfoCache sInstance = new UpgradeInfoCache();

    private final Map<String, HybridInfo> mInfos = new ConcurrentHashMap<>();

    public static UpgradeInfoCache getInstance() {
        return sInstance;
    }

    public HybridInfo getHybridInfo(String hybridId) {
        // A null id returns null instead of reaching ConcurrentHashMap, which rejects null keys.
        return hybridId == null ? null : mInfos.get(hybridId);
    }

    public void putHybridInfo(HybridInfo info) {
        mInfos.put(info.hybridId, info);
    }
}
