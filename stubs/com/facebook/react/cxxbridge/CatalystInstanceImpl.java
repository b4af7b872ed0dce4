// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.cyvabex.core.base.YLogCenter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One running instance: the bundles it was handed, its native modules and the JS modules native
 * code calls. No script runs; each call to a JS module goes to the registered listeners, which
 * do what the page's script would do (the JavaScript stand-in, or a test that observes the calls).
 */
public class CatalystInstanceImpl {

    public interface JSCallListener {
        void onCall(ReactApplicationContext context, String module, String method, Object[] args);
    }

    private static final List<JSCallListener> sJSCallListeners = new CopyOnWriteArrayList<>();

    public static void addJSCallListener(JSCallListener listener) {
        sJSCallListeners.add(listener);
    }

    public static void removeJSCallListener(JSCallListener listener) {
        sJSCallListeners.remove(listener);
    }

    private final ReactApplicationContext mContext;
    private final ReactQueueConfiguration mQueueConfiguration = new ReactQueueConfiguration();
    private final Map<Class<?>, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Set<Class<? extends JavaScriptModule>> mJSModules = new HashSet<>();
    private final Map<Class<?>, Object> mJSModuleProxies = new HashMap<>();
    private final List<String> mLoadedSourceURLs = new ArrayList<>();
    private String mSourceURL;
    private volatile boolean mDestroyed;

    public CatalystInstanceImpl(ReactApplicationContext context, Collection<NativeModule> nativeModules,
                                Collection<Class<? extends JavaScriptModule>> jsModules) {
        mContext = context;
        for (NativeModule module : nativeModules) {
            mNativeModules.put(module.getClass(), module);
        }
        mJSModules.addAll(jsModules);
    }

    /**
     * Only checks that the script text is not null and records the URL, where React Native
     * evaluates the bundle.
     */
    public void loadScriptFromString(String script, String sourceURL) {
        if (script == null) {
            throw new IllegalArgumentException("No script for " + sourceURL);
        }
        setSourceURL(sourceURL);
    }

    void setSourceURL(String sourceURL) {
        mSourceURL = sourceURL;
        mLoadedSourceURLs.add(sourceURL);
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    public List<String> getLoadedSourceURLs() {
        return mLoadedSourceURLs;
    }

    public ReactQueueConfiguration getReactQueueConfiguration() {
        return mQueueConfiguration;
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        NativeModule module = mNativeModules.get(nativeModuleInterface);
        if (module == null) {
            throw new IllegalArgumentException("Could not find module " + nativeModuleInterface.getSimpleName());
        }
        return (T) module;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        if (!mJSModules.contains(moduleInterface)) {
            throw new IllegalArgumentException("JS module " + moduleInterface.getSimpleName() + " hasn't been registered!");
        }
        Object proxy = mJSModuleProxies.get(moduleInterface);
        if (proxy == null) {
            proxy = Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class[]{moduleInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object p, Method method, Object[] args) {
                            Object[] arguments = args == null ? new Object[0] : args;
                            YLogCenter.Delegator delegator = YLogCenter.getDelegator();
                            if (delegator != null) {
                                delegator.logNativeToJs(method, arguments);
                            }
                            if (!mDestroyed) {
                                for (JSCallListener listener : sJSCallListeners) {
                                    listener.onCall(mContext, moduleInterface.getSimpleName(), method.getName(), arguments);
                                }
                            }
                            return null;
                        }
                    });
            mJSModuleProxies.put(moduleInterface, proxy);
        }
        return (T) proxy;
    }

    /**
     * Each call marks the instance destroyed and notifies every native module again; React
     * Native's destroy returns at once when the instance is already destroyed.
     */
    public void destroy() {
        mDestroyed = true;
        for (NativeModule module : mNativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }
}
