/*
 * Holds process-wide static lists of hooks, one per trigger kind, plus a separate list of
 * listeners told when an Activity pauses or restarts. The register and unregister methods change a
 * list while holding that list's own lock. ReactNativeTrigger reads its list directly when it
 * dispatches. eventPause and eventRestart pass one Activity to every registered EventListener in
 * registration order.
 */
package com.lantalio.qav.trigger;

import android.app.Activity;

import com.lantalio.qav.utils.Since;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Since(atomVersion = 26, compileVersion = "4.2.1")
public class TriggerHook {

    /**
     * Each list is also the lock its register and unregister methods use; the hook lists are
     * copy-on-write, so the triggers walk them unlocked while other threads register.
     */
    static final List<ViewTrigger.IViewTrigger> mViewTriggerHooks 
            = new CopyOnWriteArrayList<ViewTrigger.IViewTrigger>();
    static final List<EventTrigger.IEventTrigger> mEventTriggerHooks 
            = new CopyOnWriteArrayList<EventTrigger.IEventTrigger>();
    static final List<H5Trigger.IH5Trigger> mH5TriggerHooks
            = new CopyOnWriteArrayList<H5Trigger.IH5Trigger>();
    /**
     * Walked by ReactNativeTrigger's dispatch methods on every React Native event.
     */
    static final List<ReactNativeTrigger.IReactNativeTrigger> mReactTriggerHooks
            = new CopyOnWriteArrayList<ReactNativeTrigger.IReactNativeTrigger>();
    static final List<DialogTrigger.IDialogTrigger> mDialogTriggerHooks
            = new CopyOnWriteArrayList<DialogTrigger.IDialogTrigger>();
    static final List<PageTrigger.IPageTrigger> mPageTriggerHooks
            = new CopyOnWriteArrayList<PageTrigger.IPageTrigger>();
    /**
     * Unlike the hook lists, this is a plain ArrayList, so every read and write, including the
     * loops in eventPause and eventRestart, must hold its lock.
     */
    static final List<EventListener> mEventListener = new ArrayList<TriggerHook.EventListener>();
    
    /**
     * add does not check for duplicates, so registering the same hook twice makes it run twice per
     * event, and one unregister call removes only the first of those entries. The same holds for
     * every register and unregister pair below.
     */
    public static void registerViewTriggerHook(ViewTrigger.IViewTrigger hook) {
        synchronized (mViewTriggerHooks) {
            mViewTriggerHooks.add(hook);
        }
    }

    public static void unregisterViewTriggerHook(ViewTrigger.IViewTrigger hook) {
        synchronized (mViewTriggerHooks) {
            mViewTriggerHooks.remove(hook);
        }
    }

    public static void registerPageTriggerHook(PageTrigger.IPageTrigger hook) {
        synchronized (mPageTriggerHooks) {
            mPageTriggerHooks.add(hook);
        }
    }

    public static void unregisterPageTriggerHook(PageTrigger.IPageTrigger hook) {
        synchronized (mPageTriggerHooks) {
            mPageTriggerHooks.remove(hook);
        }
    }

    public static void registerDialogTriggerHook(DialogTrigger.IDialogTrigger hook) {
        synchronized (mDialogTriggerHooks) {
            mDialogTriggerHooks.add(hook);
        }
    }

    public static void unregisterDialogTriggerHook(DialogTrigger.IDialogTrigger hook) {
        synchronized (mDialogTriggerHooks) {
            mDialogTriggerHooks.remove(hook);
        }
    }

    public static void registerReactTriggerHook(ReactNativeTrigger.IReactNativeTrigger hook) {
        synchronized (mReactTriggerHooks) {
            mReactTriggerHooks.add(hook);
        }
    }

    public static void unregisterReactTriggerHook(ReactNativeTrigger.IReactNativeTrigger hook) {
        synchronized (mReactTriggerHooks) {
            mReactTriggerHooks.remove(hook);
        }
    }


    public static void registerH5TriggerHook(H5Trigger.IH5Trigger hook) {
        synchronized (mH5TriggerHooks) {
            mH5TriggerHooks.add(hook);
        }
    }

    public static void unregisterH5TriggerHook(H5Trigger.IH5Trigger hook) {
        synchronized (mH5TriggerHooks) {
            mH5TriggerHooks.remove(hook);
        }
    }

    public static void registerEventTriggerHook(EventTrigger.IEventTrigger hook) {
        synchronized (mEventTriggerHooks) {
            mEventTriggerHooks.add(hook);
        }
    }

    public static void unregisterEventTriggerHook(EventTrigger.IEventTrigger hook) {
        synchronized (mEventTriggerHooks) {
            mEventTriggerHooks.remove(hook);
        }
    }
    
    /**
     * Same duplicate rules as the hook lists: a listener added twice is called twice.
     */
    public static void registerEventListener(EventListener listener){
        synchronized (mEventListener) {
            mEventListener.add(listener);
        }
    }
    public static void unregisterEventListener(EventListener listener){
        synchronized (mEventListener) {
            mEventListener.remove(listener);
        }
    }
    
    /**
     * Calls every listener's pause while holding the list lock, so registration from another
     * thread waits until all listeners have returned. The ArrayList is iterated directly, so a
     * listener must not register or unregister listeners from inside the callback.
     */
    public static void eventPause(Activity activity){
        synchronized (mEventListener) {
            for(EventListener listener:mEventListener){
                listener.pause(activity);
            }
        }
        
    }
    /**
     * Mirror of eventPause for restart, with the same lock and callback rules.
     */
    public static void eventRestart(Activity activity){
        synchronized (mEventListener) {
            for(EventListener listener:mEventListener){
                listener.restart(activity);
            }
        }
    }
    
    /**
     * Receives the Activity passed to eventPause and eventRestart; added through
     * registerEventListener.
     */
    public static interface EventListener{
        void pause(Activity activity);
        void restart(Activity activity);
    }

}
