/*
 * Hands out one shared instance per trigger subclass, built by reflection through the subclass's
 * Context constructor and kept in a process-wide static cache keyed by class. Each public
 * newXxxTrigger factory goes through getTrigger. If that lookup throws, the factory logs the error
 * and builds an uncached instance directly, so a reflection failure does not reach the caller. The
 * first lookup also logs an error if QAVCaptureStarter reports that the library is not yet
 * initialized. Contexts are reduced to the application context before they are stored, so cached
 * triggers do not keep an Activity alive.
 */
package com.lantalio.qav.trigger;

import android.app.Application;
import android.content.Context;

import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.utils.Since;

import java.lang.reflect.Constructor;
import java.util.HashMap;

@Since(atomVersion = 16, compileVersion = "4.0.8")
public class QTrigger {

    /**
     * Maps each trigger class to its single shared instance. Entries are only added, never
     * removed, so an instance lives for the rest of the process, and once a class is cached any
     * context passed to its factory is ignored.
     */
    private static HashMap<Class<? extends QTrigger>, QTrigger> mTriggerCache = new HashMap<Class<? extends QTrigger>, QTrigger>();
    /**
     * Set by the constructor to context.getApplicationContext(), so subclasses can keep it without
     * holding on to an Activity.
     */
    Context mContext;

    /**
     * Package-private, so instances come from the factories; getTrigger reaches subclass
     * constructors of this same single-Context shape through reflection. A null context fails here
     * with a NullPointerException.
     */
    QTrigger(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the cached instance for triggerClass or builds one. A new instance needs a declared
     * constructor taking exactly one Context; it is opened with setAccessible because these
     * constructors are package-private, and is called with getSafeContext(context). Reflection
     * failures, such as a missing constructor or an exception inside it, propagate to the factory.
     * The null check on context runs only on a cache miss: after newViewTrigger(activity) has
     * cached a ViewTrigger, newViewTrigger(null) still returns that instance, while a first call
     * with null throws.
     */
    @SuppressWarnings("unchecked")
    private static <T extends QTrigger> T getTrigger(Context context, Class<T> triggerClass) throws Exception {
        // The initialization check runs only on the first lookup of any trigger class; later
        // lookups skip it even if the library is still uninitialized.
        if (isFirst) {
            isFirst = false;
            checkInitializationState();
        }
        T trigger = (T) mTriggerCache.get(triggerClass);
        if (trigger == null) {
            if (context == null) {
                throw new NullPointerException("context is null");
            }
            Constructor<T> constructor = triggerClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            trigger = constructor.newInstance(QTrigger.getSafeContext(context));
            if (trigger != null) {
                mTriggerCache.put(triggerClass, trigger);
            }
        }
        if (trigger == null) {
            throw new UnsupportedOperationException("init trigger error");
        }
        return trigger;
    }

    /**
     * Cleared by the first getTrigger call. Static fields are initialized before any static method
     * runs, so declaring it after getTrigger changes nothing.
     */
    private static boolean isFirst = true;

    /**
     * Only logs and never throws, so triggers are still created and returned before
     * initialization.
     */
    private static void checkInitializationState() {
        boolean init = QAVCaptureStarter.isInit();
        if (!init) {
            Timber.e(new IllegalArgumentException("QAV还未初始化!"), "checkInitializationState");
        }
    }

    /**
     * Each factory below follows the same pattern: the cached instance from getTrigger, or, on any
     * Exception, a logged error and a fresh instance built with the raw context. That fallback is
     * not put in the cache, so the next call tries reflection again and may return a different
     * object.
     */
    public static EventTrigger newAppEventTrigger(Context context) {
        EventTrigger t;
        try {
            t = getTrigger(context, EventTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new EventTrigger(context);
        }
        return t;
    }

    public static ViewTrigger newViewTrigger(Context context) {
        ViewTrigger t;
        try {
            t = getTrigger(context, ViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new ViewTrigger(context);
        }
        return t;
    }

    public static LogTrigger newLogTrigger(Context context) {
        LogTrigger t;
        try {
            t = getTrigger(context, LogTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new LogTrigger(context);
        }
        return t;
    }

    public static PageTrigger newPageTrigger(Context context) {
        PageTrigger t;
        try {
            t = getTrigger(context, PageTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new PageTrigger(context);
        }
        return t;
    }

    public static InjectViewTrigger newInjectViewTrigger(Context context) {
        InjectViewTrigger t;
        try {
            t = getTrigger(context, InjectViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new InjectViewTrigger(context);
        }
        return t;
    }

    public static DialogTrigger newDialogTrigger(Context context) {
        DialogTrigger t;
        try {
            t = getTrigger(context, DialogTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new DialogTrigger(context);
        }
        return t;
    }

    public static InjectDialogTrigger newInjectDialogViewTrigger(Context context) {
        InjectDialogTrigger t;
        try {
            t = getTrigger(context, InjectDialogTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new InjectDialogTrigger(context);
        }
        return t;
    }

    public static CustomViewTrigger newCustomViewTrigger(Context context) {
        CustomViewTrigger t;
        try {
            t = getTrigger(context, CustomViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new CustomViewTrigger(context);
        }
        return t;
    }

    public static ChannelTrigger newChannelTrigger(Context context) {
        ChannelTrigger t;
        try {
            t = getTrigger(context, ChannelTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new ChannelTrigger(context);
        }
        return t;
    }

    public static InjectCustomViewTrigger newInjectCustomViewTrigger(Context context) {
        InjectCustomViewTrigger t;
        try {
            t = getTrigger(context, InjectCustomViewTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new InjectCustomViewTrigger(context);
        }
        return t;
    }

    public static ReactNativeTrigger newReactNativeTrigger(Context context) {
        ReactNativeTrigger t;
        try {
            t = getTrigger(context, ReactNativeTrigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new ReactNativeTrigger(context);
        }
        return t;
    }

    public static H5Trigger newH5Trigger(Context context) {
        H5Trigger t;
        try {
            t = getTrigger(context, H5Trigger.class);
        } catch (Exception e) {
            Timber.e(e, "init trigger exception");
            t = new H5Trigger(context);
        }
        return t;
    }

    /**
     * Throws for null and returns an Application unchanged. For any other context it returns
     * getApplicationContext(), and keeps the given context only if that call returns null.
     */
    public static Context getSafeContext(Context context) {
        if (context == null) {
            throw new NullPointerException("context is empty!");
        }
        if (!(context instanceof Application)) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
        }
        return context;
    }
}
