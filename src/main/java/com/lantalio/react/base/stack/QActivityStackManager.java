/*
 * Manages a pool of numbered container activity classes (QReactNativeActivity1 up to MAX_NUM,
 * found by reflection) and hands them out to React Native pages. When startAcitivtyForResult
 * builds an intent, the chosen class moves from the free stack to the transfer stack. It moves to
 * the used stack when the launched activity calls signUsed in onCreate, and back to the free stack
 * when unassign runs in onDestroy. The manager also keeps a token map of weakly held activities
 * that are finished later for pop-then-push navigation. goBack returns to a running activity and
 * closes the pages above it. All of this state lives in the one StackWorker owned by the
 * singleton.
 */
package com.lantalio.react.base.stack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.UiThreadUtil;
import com.cyvabex.core.log.Timber;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * 提供YReactNative所使用的Activity购买、归还等相关操作；
 * 提供从指定的Activity页面返回到另一个指定Activity页面；
 *
 */
public class QActivityStackManager {

    /**
     * Created eagerly. Its private constructor builds the single StackWorker that holds all pool
     * state.
     */
    private static final QActivityStackManager sInstance = new QActivityStackManager();

    public static QActivityStackManager getInstance() {
        return sInstance;
    }

    private StackWorker mWorker;

    private QActivityStackManager() {
        mWorker = new StackWorker();
    }

    public void signUsed(Activity act) {
        mWorker.signUsed(act);
    }

    public void unassign(Activity act) {
        mWorker.unassign(act);
    }

    public void startAcitivtyForResult(Activity activity, Bundle extraBundle, int requestCode) {
        // Passing -1 for both animations means overridePendingTransition is never called.
        startAcitivtyForResult(activity, extraBundle, requestCode, -1, -1);
    }

    public void startAcitivtyForResult(Activity activity, Bundle extraBundle, int requestCode,
                                       int enterAnim, int exitAnim) {
        Assertions.assertNotNull(activity);
        // Fails when the pool is empty, before assign would pop from an empty stack.
        Assertions.assertCondition(mWorker.hasFreeWorker(),
                "There is no any available activity for rn use!");
        // The class moves to the transfer stack here and stays there until the started activity
        // calls signUsed.
        Class<?> actCls = mWorker.assign();
        Intent intent = new Intent(activity, actCls);
        if (null != extraBundle) {
            intent.putExtras(extraBundle);
        }
        activity.startActivityForResult(intent, requestCode);
        // Both animation ids must be non-negative. If either is negative, the default transition
        // is kept.
        if (enterAnim >= 0 && exitAnim >= 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * 返回指定Activity页面，销毁其他页面
     * @param act 当前的Activity
     * @param cls 需要返回到的Activity类名
     * @param extra 需要传给返回的Activity的数据
     */
    public void goBack(Activity act, Class<?> cls, Bundle extra) {
        Assertions.assertNotNull(act);
        // A pool class in the free stack has no running instance, so the call logs an error and
        // returns. Classes outside the pool are never in the free stack, so they always pass this
        // check.
        if (mWorker.inFreeStack(cls)) {
            Timber.e("Can't go back to specific activity because " +
                    "it should be released!");
            return;
        }
        Intent intent = new Intent(act, cls);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance of cls and
        // delivers the intent to that instance instead of creating a new one. The zero animations
        // make the switch instant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (null != extra) {
            intent.putExtras(extra);
        }
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
    }

    public void addPendingActivity(String token, Activity act) {
        mWorker.addPendingActivity(token, act);
    }

    public Activity getPendingActivityByToken(String token) {
        return mWorker.getPendingActivityByToken(token);
    }

    public void removePendingActivityByToken(String token) {
        mWorker.removePendingActivityByToken(token);
    }

    /**
     * 管理可供RN使用的Activity容器类的分配与回收，以及待关闭的Activity
     */
    private static class StackWorker {

        /**
         * Highest number suffix that initWorkers looks up.
         */
        public static final int MAX_NUM = 20;

        /**
         * Free holds classes ready to assign. Transfer holds classes that were assigned but whose
         * activity has not yet called signUsed. Used holds classes bound to a live activity by its
         * hash.
         */
        private Stack<Item> mFreeStack = new Stack<>();
        private Stack<Item> mUsedStack = new Stack<>();
        private Stack<Item> mTransferStack = new Stack<>();

        /**
         * Weak references keep the map from holding a finished activity alive. Entries whose
         * activity was collected are purged on the next add.
         */
        private Map<String, WeakReference<Activity>> mPendingActivityMap = new ArrayMap<>(5);// 比较小，默认容量为5

        public StackWorker() {
            initWorkers(mFreeStack);
        }

        private void initWorkers(Stack<Item> target) {
            // Counts down from MAX_NUM, so class 1 is pushed last and popped first. The first
            // missing class ends the loop, so the pool fills only if the classes exist from
            // MAX_NUM downward. If QReactNativeActivity20 is missing, nothing is pushed.
            for (int i = MAX_NUM; i >= 1; i--) {
                try {
                    target.push(new Item(Class.forName(
                            "com.lantalio.react.base.stack.container.QReactNativeActivity" + i),
                            -1));
                } catch (ClassNotFoundException e) {
                    Timber.e(e);
                    break;
                }
            }
        }

        public boolean hasFreeWorker() {
            return mFreeStack.size() > 0;
        }

        public Class<?> assign() {
            // Takes the top free item. Callers must check hasFreeWorker first, because popping an
            // empty Stack throws EmptyStackException.
            Item item = mFreeStack.pop();
            mTransferStack.push(item);
            Timber.d("Assign activity class: [FreeStack: %s, UsedStack: %s, TransferStack: %s]",
                    mFreeStack.size(), mUsedStack.size(), mTransferStack.size());
            return item.actCls;
        }

        public void signUsed(Activity activity) {
            // Only an item found in the transfer stack is moved. It takes this activity's hash and
            // goes onto the used stack. An activity whose class is not in the transfer stack
            // changes nothing.
            Item item = findByActivityClass(mTransferStack, activity.getClass());
            if (null == item) {
                findByActivityClass(mUsedStack, activity.getClass());
            } else {
                mTransferStack.remove(item);
            }
            if (null != item) {
                item.actHash = activity.hashCode();
                mUsedStack.push(item);
                Timber.d("SignUsed activity class: [FreeStack: %s, UsedStack: %s, TransferStack: %s]",
                        mFreeStack.size(), mUsedStack.size(), mTransferStack.size());
            }
        }

        public void unassign(Activity activity) {
            boolean findFromUsed = true;
            // Searches the used stack first, then the transfer stack. A class found in neither,
            // such as a non-pool activity, is ignored.
            Item item = findByActivityClass(mUsedStack, activity.getClass());
            if (null == item) {
                findFromUsed = false;
                item = findByActivityClass(mTransferStack, activity.getClass());
            }
            if (null != item) {
                // The stored hash must match this activity instance. On a match the item returns
                // to the free stack with its hash reset; otherwise an IllegalStateException is
                // thrown.
                if (item.actHash == activity.hashCode()) {
                    if (findFromUsed) {
                        mUsedStack.remove(item);
                    } else {
                        mTransferStack.remove(item);
                    }
                    item.actHash = -1; //-1 means invalid hash code
                    mFreeStack.push(item);
                    Timber.d("Unassign activity class: [FreeStack: %s, UsedStack: %s, TransferStack: %s]",
                            mFreeStack.size(), mUsedStack.size(), mTransferStack.size());
                } else {
                    throw new IllegalStateException("Unexpected error because same activity but different hashcode.");
                }
            }
        }

        public boolean inFreeStack(Class<?> cls) {
            return null != findByActivityClass(mFreeStack, cls);
        }

        /**
         * Pairs a container class with the hash of the activity bound to it, or -1 when none is
         * bound.
         */
        private static class Item {
            Class<?> actCls;
            int actHash;

            public Item(Class<?> actCls, int actHash) {
                this.actCls = actCls;
                this.actHash = actHash;
            }
        }

        public void addPendingActivity(String token, Activity act) {
            trimPendingActivityMap();
            // Dead entries are trimmed first. A repeated token replaces the earlier activity.
            mPendingActivityMap.put(token, new WeakReference<>(act));
            Timber.d("PendingActivity add, size: %s", mPendingActivityMap.size());
        }

        public Activity getPendingActivityByToken(String token) {
            // Returns null both for an unknown token and for an activity that was already
            // collected.
            WeakReference<Activity> actWR = mPendingActivityMap.get(token);
            if (null != actWR) {
                return actWR.get();
            }
            return null;
        }

        public void removePendingActivityByToken(String token) {
            // The entry is removed whether or not its activity is still alive. A live activity is
            // finished on the UI thread with no transition.
            WeakReference<Activity> actWR = mPendingActivityMap.remove(token);
            Activity act = null;
            if (null != actWR) {
                act = actWR.get();
            }
            if (null != act) {
                final Activity finalAct = act;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalAct.finish();
                        finalAct.overridePendingTransition(0, 0);
                    }
                });
            }
            Timber.d("PendingActivity remove, size: %s", mPendingActivityMap.size());
        }

        private void trimPendingActivityMap() {
            // Removes entries whose activity has been garbage collected.
            Iterator<Map.Entry<String, WeakReference<Activity>>> iter = mPendingActivityMap.entrySet().iterator();
            while (iter.hasNext()) {
                WeakReference<Activity> actWR = iter.next().getValue();
                if (null == actWR.get()) {
                    iter.remove();
                }
            }
        }

        /**
         * Compares Class objects by identity and returns the first match in the stack's iteration
         * order, bottom first.
         */
        private Item findByActivityClass(Stack<Item> stack, Class<?> actCls) {
            for (Iterator<Item> iterator = stack.iterator(); iterator.hasNext(); ) {
                Item next = iterator.next();
                if (next.actCls == actCls) {
                    return next;
                }
            }
            return null;
        }
    }
}
