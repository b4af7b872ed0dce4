/*
 * Keeps a process-wide pool of ReactInstanceManager objects that can be searched with a
 * CacheFilter and pruned. A lazily created singleton owns a HashSet, and its synchronized methods
 * add to, search, walk and clean that set. Callers raise and lower each manager's YCore
 * referenceCount. instanceState and lastUsedTime then decide what garbageCollectionIfNeed removes,
 * and that cleanup runs after every add and every decrease.
 */
package com.cyvabex.core.cache;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.UiThreadUtil;
import com.cyvabex.core.base.YCore;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.log.Timber;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 用于缓存ReactInstanceManager的缓存池管理器
 */

public class YReactCacheManager {
    /**
     * Eviction starts only when idle Dirty managers exceed this count.
     */
    public static final int MAX_IDLE_DIRTY_LIMIT = 2;

    /**
     * Set semantics make caching the same manager twice a no-op, and all three scans skip null
     * entries.
     */
    private Set<ReactInstanceManager> mManagerCachedPool = null;

    private static volatile YReactCacheManager sInstances = null;

    public interface Callback {
        void apply(ReactInstanceManager mng);
    }

    public interface CacheFilter {

        /**
         * findReactInstanceManager returns the first accepted manager in HashSet iteration order,
         * which is unspecified.
         */
        boolean hitIt(ReactInstanceManager mng);
    }

    public void increaseCachedReactInstanceReferenceCount(ReactInstanceManager reactInstanceManager) {
        reactInstanceManager.getYCore().referenceCount++;
        Timber.tag("YRN").d("YReactCacheManager, increase count, manager: %s, count: %s", reactInstanceManager, reactInstanceManager.getYCore().referenceCount);
    }

    /**
     * The count is not clamped, and cleanup treats zero or below as idle, so a Dirty manager can
     * become evictable right here.
     */
    public void decreaseCachedReactInstanceReferenceCount(ReactInstanceManager reactInstanceManager) {
        reactInstanceManager.getYCore().referenceCount--;
        Timber.tag("YRN").d("YReactCacheManager, decrease count, manager: %s, count: %s", reactInstanceManager, reactInstanceManager.getYCore().referenceCount);

        // 可能没有任何使用了，触发清理下
        garbageCollectionIfNeed();
    }

    /**
     * Adding may push idle Dirty managers past the limit, so cleanup follows at once.
     */
    public synchronized void cacheReactInstanceManager(ReactInstanceManager reactInstanceManager) {
        if (!mManagerCachedPool.contains(reactInstanceManager)) {
            mManagerCachedPool.add(reactInstanceManager);
        }
        garbageCollectionIfNeed();
    }

    public synchronized ReactInstanceManager findReactInstanceManager(CacheFilter filter) {
        if (!mManagerCachedPool.isEmpty()) {
            Iterator<ReactInstanceManager> iterator = mManagerCachedPool.iterator();
            ReactInstanceManager mng;
            while (iterator.hasNext()) {
                mng = iterator.next();
                if (mng != null && filter.hitIt(mng)) {
                    return mng;
                }
            }
        }

        return null;
    }

    /**
     * With a null filter every non-null manager is visited. Returns false for an empty pool or
     * when no callback ran, and callbacks run while the pool lock is held.
     */
    public synchronized boolean walk(CacheFilter filter, Callback callback) {
        if (mManagerCachedPool.isEmpty()) {
            return false;
        }

        boolean ret = false;
        for (ReactInstanceManager mng : mManagerCachedPool) {
            if ((mng != null) && (filter == null || filter.hitIt(mng))) {
                callback.apply(mng);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * One pass drops every Error manager and finds the idle Dirty one with the smallest
     * lastUsedTime; at most one idle Dirty manager is evicted per call.
     */
    public synchronized void garbageCollectionIfNeed() {
        int idleDirtyCount = 0;

        ReactInstanceManager firstIdealMng = null;
        Iterator<ReactInstanceManager> iterator = mManagerCachedPool.iterator();
        ReactInstanceManager mng = null;
        while (iterator.hasNext()) {
            mng = iterator.next();
            if (mng == null) {
                continue;
            }

            final YCore yCore = mng.getYCore();
            if (yCore.instanceState == YInstanceState.Error) {
                // 出错的实例需要销毁并移出缓存
                destroyBridge(mng);
                Timber.tag("YRN").d("YReactCacheManager, an error react instance manager has destroyed and removed, manager: %s, total cached: %s", mng, mManagerCachedPool.size());
                // Removing through the iterator keeps the ongoing iteration valid.
                iterator.remove();
            } else if (yCore.referenceCount <= 0 && yCore.instanceState == YInstanceState.Dirty) {
                idleDirtyCount++;
                if (firstIdealMng == null) {
                    firstIdealMng = mng;
                } else if (firstIdealMng.getYCore().lastUsedTime > yCore.lastUsedTime) {
                    firstIdealMng = mng;
                }
            }
        }

        // Example: four idle Dirty managers last used at 10, 30, 20 and 40 give a count of 4,
        // which is more than 2, so the one at 10 is destroyed and the other three stay until later
        // calls.
        if (idleDirtyCount > MAX_IDLE_DIRTY_LIMIT) {
            // 释放最早使用的Mng
            firstIdealMng.destroy();
            mManagerCachedPool.remove(firstIdealMng);
            Timber.tag("YRN").d("YReactCacheManager, an idle dirty instance manager has destroyed and removed. manager: %s, total cached: %s", firstIdealMng, mManagerCachedPool.size());
        }
    }

    /**
     * Posts destroy to the UI thread and discards anything it throws, so a failing teardown does
     * not interrupt the cleanup loop.
     */
    private void destroyBridge(final ReactInstanceManager mng) {
        if (mng != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mng.destroy();
                    } catch (Throwable e) {
                    }

                }
            });
        }

    }

    private YReactCacheManager() {
        mManagerCachedPool = new HashSet<>(MAX_IDLE_DIRTY_LIMIT + 1);
    }

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * other threads.
     */
    public static YReactCacheManager getInstance() {
        if (sInstances != null) {
            return sInstances;
        }

        synchronized (YReactCacheManager.class) {
            if (sInstances == null) {
                sInstances = new YReactCacheManager();
            }
        }

        return sInstances;
    }
}
