/*
 * Static, synchronized registry of overlay windows keyed by the window id each Maker reports, with
 * a second list holding windows dismissed by backToMemory. obtain reuses a live window or makes a
 * new one through the Maker, forceObtain always makes a new one, and isCorpse decides which
 * entries count as dead for lookups and for clearCorpse. restoreFromMemory shows only what an
 * earlier backToMemory recorded, then empties that list.
 */
package com.lantalio.qavpm.view.manager;

import com.lantalio.qavpm.view.BaseWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the overlay windows by window id, in the order they were made. Windows hidden when
 * the activity leaves are kept in memory and shown again when one comes back.
 */
public class WindowStack {
    private static final Map<Integer, Entry> sWindows = new LinkedHashMap<>();
    private static final List<BaseWindow> sMemory = new ArrayList<>();

    public static synchronized <T extends BaseWindow> T obtain(Maker<T> maker) {
        int id = maker.windowId();
        Entry entry = sWindows.get(id);
        // A dead entry is destroyed and replaced under the same id; put on an existing id keeps
        // its original place in the LinkedHashMap order.
        if (entry != null && !isCorpse(entry)) {
            return (T) entry.window;
        }
        if (entry != null) {
            entry.window.destroy();
        }
        return register(id, maker);
    }

    public static synchronized <T extends BaseWindow> T forceObtain(Maker<T> maker) {
        int id = maker.windowId();
        Entry entry = sWindows.remove(id);
        if (entry != null) {
            // Removed from memory too, so the list holds no reference to the replaced window.
            sMemory.remove(entry.window);
            entry.window.destroy();
        }
        return register(id, maker);
    }

    private static <T extends BaseWindow> T register(int id, Maker<T> maker) {
        T window = maker.createWindow();
        sWindows.put(id, new Entry(window, maker.dismissWillDestroy()));
        return window;
    }

    public static synchronized BaseWindow findById(int id) {
        Entry entry = sWindows.get(id);
        return entry == null || isCorpse(entry) ? null : entry.window;
    }

    /**
     * A destroyed window, or one whose maker wants it destroyed once it has been dismissed by its
     * user (not by backToMemory).
     */
    private static boolean isCorpse(Entry entry) {
        return entry.window.isDestroy()
                || (entry.dismissWillDestroy && entry.window.isDismiss() && !sMemory.contains(entry.window));
    }

    public static synchronized void clearCorpse() {
        Iterator<Entry> it = sWindows.values().iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (isCorpse(entry)) {
                // A dismissed window not yet destroyed is destroyed before its entry goes; the
                // iterator's remove is what allows removal during the loop.
                if (!entry.window.isDestroy()) {
                    entry.window.destroy();
                }
                it.remove();
            }
        }
    }

    public static synchronized void backToMemory() {
        for (Entry entry : sWindows.values()) {
            // Only windows showing now are recorded, and contains keeps a second call from adding
            // one twice.
            if (!entry.window.isDestroy() && entry.window.isShowing() && !sMemory.contains(entry.window)) {
                sMemory.add(entry.window);
                entry.window.dismiss();
            }
        }
    }

    public static synchronized void restoreFromMemory() {
        for (BaseWindow window : sMemory) {
            if (!window.isDestroy()) {
                window.show();
            }
        }
        // Cleared after the loop, so destroyed windows skipped there are forgotten as well.
        sMemory.clear();
    }

    private static class Entry {
        final BaseWindow window;
        final boolean dismissWillDestroy;

        Entry(BaseWindow window, boolean dismissWillDestroy) {
            this.window = window;
            this.dismissWillDestroy = dismissWillDestroy;
        }
    }

    public abstract static class Maker<T extends BaseWindow> {
        public abstract T createWindow();

        public abstract int windowId();

        /**
         * True when the window is to be destroyed once dismissed.
         */
        public boolean dismissWillDestroy() {
            return false;
        }
    }
}
