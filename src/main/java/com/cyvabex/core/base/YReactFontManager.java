/*
 * Caches Typefaces by font family and an integer want key for React Native text nodes, and
 * refreshes nodes that asked for a font before it was loaded. getTypeFace first checks the
 * in-memory cache, then asks the configured Executor; when neither has the font, the shadow node
 * is queued under its family. A later cacheFont for that family stores the Typeface and marks each
 * queued live node as updated. It then posts a view-update dispatch to each distinct UI queue
 * involved. getInstance shares one instance across the process.
 */
package com.cyvabex.core.base;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.util.SparseArray;

import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;
import com.cyvabex.core.log.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YReactFontManager {

  /**
   * Key for a Typeface that serves every want value of its family; Font.get falls back to it when
   * no exact entry exists.
   */
  public static final int ALL_WANT = Integer.MAX_VALUE;
  private Executor mExecutor;
  private Map<String, Font> mCacheFonts;
  /**
   * Nodes waiting for a family are held weakly so they can still be garbage-collected; the map is
   * guarded by its own lock.
   */
  private final Map<String, List<WeakReference<ReactShadowNode>>> mPendingIconFonts = new ArrayMap<>(0);

  private YReactFontManager() {
  }

  /**
   * INSTANCE is created on the first getInstance call, and class initialization makes that
   * creation thread-safe.
   */
  private static class YReactFontManagerHolder {
    static final YReactFontManager INSTANCE = new YReactFontManager();
  }

  public static YReactFontManager getInstance() {
    return YReactFontManagerHolder.INSTANCE;
  }

  public void setExecutor(Executor executor) {
    mExecutor = executor;
  }

  /**
   * 从内存中快速获取字体(未加载的话 尝试加载)
   */
  public Typeface getTypeFace(WeakReference<ReactShadowNode> shadowNodeWR, String family, int want, AssetManager assetManager) {
    ensureCacheMapNotNull();
    //1. 从内存中快速获取字体
    Font f = mCacheFonts.get(family);
    // Example: with only an ALL_WANT entry cached for family icons, want 700 still returns that
    // Typeface.
    Typeface ret = f == null ? null : f.get(want);
    if (ret != null) {
      Timber.tag("YRN").d("从字体缓存池中找到family为%s, want为%s的字体", family, want);
    } else {
      //2. 尝试通过 Executor 加载字体并缓存，加载不到则记录待刷新的节点
      Typeface fromDisk = mExecutor == null ? null : mExecutor.getTypeFace(family, want, assetManager);
      // Without an Executor, or when it finds nothing, null is returned and the node is queued so
      // it is refreshed once cacheFont supplies this family.
      if (fromDisk == null) {
        addToPendingIconFonts(shadowNodeWR, family);
      } else {
        ret = fromDisk;
        cacheFont(family, want, fromDisk);
      }

    }
    return ret;
  }

  private void addToPendingIconFonts(WeakReference<ReactShadowNode> shadowNodeWR, String family) {
    // A node that is already collected is not queued, since it could never be refreshed.
    if (shadowNodeWR == null || shadowNodeWR.get() == null) {
      return;
    }
    synchronized (mPendingIconFonts) {
      List<WeakReference<ReactShadowNode>> l;
      if (!mPendingIconFonts.containsKey(family)) {
        l = new ArrayList<>(5);
        mPendingIconFonts.put(family, l);
      } else {
        l = mPendingIconFonts.get(family);
      }
      l.add(shadowNodeWR);
    }
  }

  private void flushPendingIconFontIfNeed(String family) {
    synchronized (mPendingIconFonts) {
      if (mPendingIconFonts.containsKey(family)) {
        // Collected as a set so each queue and UIImplementation pair gets one dispatch, however
        // many of its nodes were waiting.
        Set<Pair<MessageQueueThread, UIImplementation>> iSet = new HashSet<>(1);
        for (WeakReference<ReactShadowNode> sn : mPendingIconFonts.get(family)) {
          if (sn.get() != null && sn.get().getThemedContext() != null) {
            sn.get().markUpdated();
            iSet.add(new Pair<>(sn.get().getThemedContext().getCatalystInstance().getReactQueueConfiguration().getNativeModulesQueueThread(), sn.get().getThemedContext().getNativeModule(UIManagerModule.class).getUIImplementation()));
          }
        }
        // The list is removed once flushed, so later cacheFont calls for the same family skip this
        // work until a node is queued again.
        mPendingIconFonts.remove(family).clear();
        dispatchViewUpdatesSafely(iSet);
      }
    }
  }

  private void dispatchViewUpdatesSafely(Set<Pair<MessageQueueThread, UIImplementation>> iSet) {
    for (Pair<MessageQueueThread, UIImplementation> i : iSet) {
      final UIImplementation im = i.second;
      // Each dispatchViewUpdates runs on the native-modules queue thread taken from the node's
      // context, and any exception it throws is swallowed.
      i.first.runOnQueue(new Runnable() {
        @Override
        public void run() {
          try {
            im.dispatchViewUpdates(-1);
          } catch (Exception e) {
          }
        }
      });
    }
  }

  private synchronized void ensureCacheMapNotNull() {
    if (mCacheFonts == null) {
      mCacheFonts = Collections.synchronizedMap(new ArrayMap<String, Font>(5));
    }
  }

  /**
   * Locks the manager, then takes the pending-node lock inside flushPendingIconFontIfNeed, so the
   * Typeface is stored before queued nodes are told to re-render.
   */
  public synchronized void cacheFont(String family, int want, Typeface tf) {
    ensureCacheMapNotNull();
    Font f;
    if (!mCacheFonts.containsKey(family)) {
      f = new Font();
      mCacheFonts.put(family, f);
    } else {
      f = mCacheFonts.get(family);
    }
    f.set(want, tf);
    flushPendingIconFontIfNeed(family);
  }

  /**
   * 判断 family list 是否全部加载
   */
  public boolean containsFontFamily(List<String> fontFamilyList) {
    // Returns true only when every listed family has at least one cached Typeface; want values are
    // not checked, and a null or empty list, or a cache never created, gives false.
    if (mCacheFonts == null || fontFamilyList == null || fontFamilyList.size() == 0) {
      return false;
    }
    for (String fm : fontFamilyList) {
      if (!mCacheFonts.containsKey(fm)) {
        return false;
      }
    }
    return true;
  }

  public interface Executor {
    Typeface getTypeFace(String family, int want, AssetManager assetManager);
  }

  private static class Font {
    private SparseArray<Typeface> fonts;

    Font() {
      fonts = new SparseArray<>(1);
    }

    Typeface get(int want) {
      // Looks up the exact want first, then the ALL_WANT entry, and returns null when neither is
      // set.
      return fonts.get(want, fonts.get(ALL_WANT, null));
    }

    void set(int want, Typeface tf) {
      fonts.put(want, tf);
    }
  }
}
