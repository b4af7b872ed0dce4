/*
 * Starts the library once per process. startWithConfiguration copies the caller's Configuration
 * into a ConfigurationHolder, checks that pid, cid, vid and the context are present, and stores
 * the context in ContextHolder. startTrace then sets up logging, Fresco, QAVRuntime, flavors and
 * activity lifecycle callbacks. The result is published as a singleton through a double-checked
 * lock on a volatile field, and getInstance, getConfiguration and getEnvironment throw until then.
 * The environment defaults to App and changes only through the package-private setEnvironment.
 */
package com.lantalio.qavpm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lantalio.qav.module.lifecycle.LifecycleCreator;
import com.lantalio.qavpm.bridge.QAVBridge;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.flavor.FlavorExecutor;
import com.lantalio.qavpm.flavor.IFlavor;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.manager.CoreManager;

import java.util.List;

public class VisualizationStarter {
    /**
     * volatile lets the unsynchronized check in startWithConfiguration see a fully built instance,
     * which is assigned only after startTrace returns.
     */
    private static volatile VisualizationStarter instance = null;

    private Environment mEnvironment = Environment.App;

    private Configuration mConfiguration;

    private VisualizationStarter(Configuration configuration) {
        // Each getter of the caller's configuration is called once here, so later reads return the
        // startup values, and checkForThrows validates this copy rather than the original.
        mConfiguration = new ConfigurationHolder(configuration);
        checkForThrows();
        ContextHolder.setContext(configuration.globalContext());
    }

    void checkForThrows() {
        String pid = mConfiguration.pid();
        String cid = mConfiguration.cid();
        String vid = mConfiguration.vid();
        Context context = mConfiguration.globalContext();
        // A null or empty id throws IllegalArgumentException, which aborts construction, so no
        // instance is stored.
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(cid) || TextUtils.isEmpty(vid)) {
            throw new IllegalArgumentException("pid & cid & vid 不能为空!");
        }
        if (context == null) {
            throw new IllegalArgumentException("context 不能为空!");
        }
    }

    void setEnvironment(Environment environment) {
        mEnvironment = environment;
    }

    /**
     * Reads through getInstance rather than this, so it throws RuntimeException before startup.
     */
    public Environment getEnvironment() {
        return getInstance().mEnvironment;
    }

    public static Configuration getConfiguration() {
        return getInstance().mConfiguration;
    }

    public interface Configuration {
        String vid();

        String cid();

        String pid();

        List<IFlavor> getFlavors();

        boolean isDebug();

        Context globalContext();
    }

    public enum Environment {
        Spider,
        App
    }

    /**
     * The context is already set by the constructor, because Fresco and FlavorExecutor read it
     * from ContextHolder. QAVRuntime.init runs before QAVRuntime.getInstance is used, and the
     * pick-view adapter is collected from the same flavor list just executed.
     */
    VisualizationStarter startTrace() {
        boolean isDebug = mConfiguration.isDebug();
        if (isDebug) {
            Timber.plant(new Timber.DebugTree());
            Timber.setLocked();
            QAVBridge.plantTimber();
        }
        // A Fresco initialization failure is only logged, so the rest of startup still runs.
        try {
            Fresco.initialize(ContextHolder.getContext());
        } catch (Throwable throwable) {
            Timber.e(throwable, "spider crash ignore!!!");
        }
        QAVRuntime.init(ContextHolder.getApplication());
        FlavorExecutor.execute(ContextHolder.getContext(), mConfiguration.getFlavors());
        QAVRuntime.getInstance().setPickViewAdapter(FlavorExecutor.collectPickViewAdapter(mConfiguration.getFlavors()));
        LifecycleCreator.getInstance(mConfiguration.globalContext()).registerActivityLifecycleCallbacks(new CoreManager());
        return this;
    }

    public static class EasyConfiguration implements Configuration {
        private Context mContext;

        public EasyConfiguration(Context context) {
            this.mContext = context;
        }

        @Override
        public String vid() {
            try {
                // vid is the app's versionCode as a decimal string, so versionCode 42 gives "42".
                // A missing package is rethrown unchecked.
                return "" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String cid() {
            return QAVBridge.getCid();
        }

        @Override
        public String pid() {
            return QAVBridge.getPid();
        }

        @Override
        public List<IFlavor> getFlavors() {
            // No flavors are supplied, so null is what FlavorExecutor.execute and
            // collectPickViewAdapter receive.
            return null;
        }

        @Override
        public boolean isDebug() {
            // Always true, so startTrace plants the debug tree for this configuration.
            return true;
        }

        @Override
        public Context globalContext() {
            return mContext;
        }
    }

    public static VisualizationStarter getInstance() {
        if (instance == null) {
            // Calls made before startWithConfiguration fail here instead of returning null.
            throw new RuntimeException("还没有进行过初始化!");
        }
        return instance;
    }

    public static VisualizationStarter startWithConfiguration(Configuration configuration) {
        // The outer check keeps later calls lock-free, and the inner check stops two racing
        // threads from both constructing and starting. A later call with a different configuration
        // is ignored and returns the existing instance. If construction throws, instance stays
        // null and a later call can retry.
        if (instance == null) {
            synchronized (VisualizationStarter.class) {
                if (instance == null) {
                    instance = new VisualizationStarter(configuration).startTrace();
                }
            }
        }
        return instance;
    }

    static class ConfigurationHolder implements Configuration {
        private String vid;
        private String cid;
        private String pid;
        private List<IFlavor> flavors;
        private boolean isDebug;
        private Context context;

        private ConfigurationHolder(Configuration configuration) {
            this.vid = configuration.vid();
            this.cid = configuration.cid();
            this.pid = configuration.pid();
            this.flavors = configuration.getFlavors();
            this.isDebug = configuration.isDebug();
            this.context = configuration.globalContext();
        }

        @Override
        public String vid() {
            return vid;
        }

        @Override
        public String cid() {
            return cid;
        }

        @Override
        public String pid() {
            return pid;
        }

        @Override
        public List<IFlavor> getFlavors() {
            return flavors;
        }

        @Override
        public boolean isDebug() {
            return isDebug;
        }

        @Override
        public Context globalContext() {
            return context;
        }
    }
}
