/*
 * Hands out a fixed pool of React Native activity classes and tracks which are in use with two
 * stacks. At construction the free stack is filled with up to twenty numbered container classes,
 * pushed in reverse so that number 1 is popped first. startActivityForResult pops a free class and
 * launches it. When instrumentation support is off it pushes that class onto the used stack
 * itself; otherwise onStartNewActivity records launches. onActivityDestroy and
 * onBackToExistActivity move entries back to the free stack and notify the registered destroy
 * listeners.
 */
package com.lantalio.react.deprecated.vcsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.infer.annotation.Assertions;
import com.lantalio.react.base.stack.QReactFrameBaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

//@description ReactBaseActivity 的统一管理类
public class ReactBaseActivityManager {

    //@description 两个栈，分别用来存放可用和已用的ReactBaseActivity
    private Stack<BaseInfo> mFreeStack;
    /**
     * Tracked activities in launch order, with the most recent on top; it can also hold entries
     * for classes outside the pool that were recorded by onStartNewActivity.
     */
    private Stack<BaseInfo> mUsedStack;
    /**
     * Created lazily on the first registration; null means no listener has been added.
     */
    private List<OnActivityDestroyListener> listenerList;
    //@description 是否支持instrument
    private boolean mEnableInstrumentationSupport = true;

    //@description 对堆栈的统一操作辅助类
    static class BaseInfo {
        /**
         * The constructor asserts that this class is an Activity subclass.
         */
        private Class mClass;
        /**
         * The tracked instance's toString() value, which tells apart instances of the same class;
         * it is reset to null when the entry goes back to the free stack.
         */
        private String mActivityStr;

        public BaseInfo(Class baseClazz) {
            this(baseClazz, null);
        }

        public BaseInfo(Class baseClazz, String activityStr) {
            Assertions.assumeCondition(Activity.class.isAssignableFrom(baseClazz),
                    "This class is not a Activity class");
            mClass = baseClazz;
            if (activityStr != null) {
                mActivityStr = activityStr;
            }
        }

        public void setActivityStr(String activityStr) {
            Assertions.assertCondition(!TextUtils.isEmpty(activityStr));
            mActivityStr = activityStr;
        }

        public Class getActivityClass() {
            return mClass;
        }

        public String getActivityStr() {
            return mActivityStr;
        }

        /**
         * An overload, not an override of Object.equals; it matches only when the given class is
         * exactly this entry's class.
         */
        public boolean equals(Class clazz) {
            return clazz == mClass;
        }

        public boolean equals(String activityStr) {
            return mActivityStr == activityStr;
        }
    }

    public ReactBaseActivityManager() {
        initStack();
    }

    //@description 初始化mFreeStack
    private void initStack() {
        mFreeStack = new Stack<BaseInfo>();
        mUsedStack = new Stack<BaseInfo>();
        // Counting down pushes QReactNativeActivity20 first, so QReactNativeActivity1 ends on top.
        // The first missing class stops the loop, so only classes from 20 down to the first gap
        // are added; if QReactNativeActivity20 is absent, the pool stays empty.
        for (int i = 20; i >= 1; i--) {
            try {
                mFreeStack.push(new BaseInfo(Class.forName("com.lantalio.react.base.stack" +
                        ".container.QReactNativeActivity" + i)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public Class startActivity(Activity activity) {
        return startActivity(activity, null);
    }

    public Class startActivity(Activity activity, Bundle bundle) {
        return startActivityForResult(activity, bundle, -1);
    }

    public Class startActivityForResult(Activity activity, int requestCode) {
        return startActivityForResult(activity, null, requestCode);
    }

    //@description 新启动一个ReactNative的Activity
    public Class startActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        Assertions.assertNotNull(activity);
        if (mFreeStack.empty()) {
            handleNoAvailableActivity();
        }
        BaseInfo baseInfo = mFreeStack.pop();

        Intent intent = new Intent(activity, baseInfo.mClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The non-result overloads pass -1 here, and Android treats a negative request code as a
        // plain start with no result delivered.
        activity.startActivityForResult(intent, requestCode);
        // With instrumentation support on, the popped class goes to neither stack here; tracking
        // is left to onStartNewActivity.
        if (!mEnableInstrumentationSupport) {
            mUsedStack.push(baseInfo);
        }
        return baseInfo.mClass;
    }

    //@description 返回指定的某个ReactNativeActivity
    protected void backToActivity(Activity activity, Class gotoActivity, Bundle bundle) {
        Assertions.assertNotNull(activity);
        Assertions.assertNotNull(gotoActivity);
        Assertions.assumeCondition(!mUsedStack.empty(), "There is no available " +
                "React Activity");
        // Iteration runs from the bottom of the stack, so the oldest entry wins when a class
        // appears more than once.
        for (BaseInfo baseInfo : mUsedStack) {
            if (baseInfo.equals(gotoActivity)) {
                Intent intent = new Intent(activity, gotoActivity);
                //@description 清除目标之上的Activity并复用目标实例
                intent.setFlags(Intent
                        .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
                //@description 不使用切换动画
                activity.overridePendingTransition(0, 0);
                return;
            }
        }
        // Reached when the requested class is not on the used stack at all.
        throw new IllegalStateException("There is no such a activity to return");
    }

    public int getFreeActivitySize() {
        return mFreeStack.size();
    }

    //@description 由于某个原因需要destroy掉某个ReactNativeActivity
    void onActivityDestroy(Activity activity) {
        // Active only with instrumentation support off, matching the push done in
        // startActivityForResult.
        if (!mEnableInstrumentationSupport) {
            Assertions.assertCondition(activity instanceof QReactFrameBaseActivity);
            Class activityClazz = activity.getClass();
            // The lookup is by class, so the first entry from the bottom with that class is the
            // one freed.
            BaseInfo baseInfo = getInfo(mUsedStack, activityClazz);
            Assertions.assertNotNull(baseInfo);
            // Listeners are notified before the entry's instance string is cleared and the entry
            // is moved to the free stack.
            dispatchOnActivityDestroy(baseInfo.mClass);
            baseInfo.mActivityStr = null;
            mUsedStack.remove(baseInfo);
            mFreeStack.push(baseInfo);
        }
    }

    //@description 这个用于通知ReactBaseManager可以开始跟踪即将启动的activity了
    void onStartNewActivity(Activity activity) {
        Assertions.assertNotNull(activity);
        // Records the launched instance with its toString() value, which onBackToExistActivity
        // matches against when isTaskDirty is false.
        mUsedStack.push(new BaseInfo(activity.getClass(), activity.toString()));
    }

    //@description 启动的ReactNative Activity，返回到未经ReactNativeFramework 管理的Activity
    //@description 需要找到ReactBaseActivity，并将ReactBaseActivity前面的所有Activity通通destroy掉
    void onBackToExistActivity(Activity activity, boolean isTaskDirty) {
        Assertions.assertNotNull(activity);
        // Pops from the top until the target is found or the stack empties. With a dirty task the
        // target is matched by class, otherwise by instance string, and the target is pushed back
        // so it stays tracked. Popped QReactFrameBaseActivity entries are freed after the
        // listeners are notified; other popped entries are dropped. For example, with a used stack
        // of A, R1, R2 (bottom to top), a clean return to A frees R2, then R1, then restores A.
        while (!mUsedStack.isEmpty()) {
            BaseInfo baseInfo = mUsedStack.pop();
            if(isTaskDirty && baseInfo.mClass == activity.getClass()) {
              mUsedStack.push(baseInfo);
              break;
            }
            if(!isTaskDirty && activity.toString().equals(baseInfo.mActivityStr)) {
                //@description  因为释放的是外层的BaseActivity，所以判断条件是判断baseInfo.mActivityStr,
                //@description  而不是baseInfo.mClass
                mUsedStack.push(baseInfo);
                break;
            } else if (QReactFrameBaseActivity.class.isAssignableFrom(baseInfo.mClass)) {
                dispatchOnActivityDestroy(baseInfo.mClass);
                baseInfo.mActivityStr = null;
                mFreeStack.push(baseInfo);
            }
        }
    }

    private BaseInfo getInfo(Stack<BaseInfo> stack,
                             String activityStr) {
        return getInfo(stack, null, activityStr);
    }

    private BaseInfo getInfo(Stack<BaseInfo> stack, Class clazz) {
        return getInfo(stack, clazz, null);
    }

    /**
     * Exactly one of clazz and activityStr must be non-null. The scan runs bottom to top and
     * returns null when nothing matches.
     */
    private BaseInfo getInfo(Stack<BaseInfo> stack, Class clazz, String activityStr) {
        Assertions.assertCondition((clazz == null && activityStr != null) || (clazz != null &&
                activityStr == null));
        boolean isClassStack = clazz != null;
        for (BaseInfo baseInfo : stack) {
            if (isClassStack ? (baseInfo.mClass == clazz) : (activityStr.equals
                    (baseInfo.mActivityStr))) {
                return baseInfo;
            }
        }
        return null;
    }

    public interface OnActivityDestroyListener {
        /**
         * Returning true removes the listener right after it handles this call.
         */
        boolean onDestroy(Class activityClass);  //返回是否需要在操作之后移除自身
    }

    public void addOnActivityDestroyListener(OnActivityDestroyListener listener) {
        if (listenerList == null) {
            listenerList = new ArrayList<OnActivityDestroyListener>();
        }
        listenerList.add(listener);
    }

    private void dispatchOnActivityDestroy(Class clazz) {
        if (listenerList == null) {
            return;
        }
        Iterator<OnActivityDestroyListener> iterator = listenerList.iterator();
        // The iterator's own remove lets listeners unregister through their return value during
        // dispatch without a ConcurrentModificationException.
        while (iterator.hasNext()) {
            //剔除不再使用的监听器
            if (iterator.next().onDestroy(clazz)) {
                iterator.remove();
            }
        }
    }

    void setEnableInstrumentationSupport(boolean enable) {
        // Only switches which path records used activities; entries already on either stack are
        // not moved.
        mEnableInstrumentationSupport = enable;
    }

    boolean getEnableInstrumentationSupport() {
        return mEnableInstrumentationSupport;
    }

    //@description 子类可覆盖以定义对应的处理逻辑
    protected void handleNoAvailableActivity() {
        throw new IllegalStateException("React Activities already used up T^T");
    }
}
