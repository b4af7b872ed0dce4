/*
 * Bootstraps the React Native runtime at most once per process. The IEnv overload of init runs a
 * fixed sequence: it stores the environment in QGlobalEnv, sets up debug logging or clears the
 * saved hybrid id list, initializes SoLoader and loads the native libraries with retries, then
 * calls FrescoInit and registers the resource URI and image helpers. The legacy overload wraps its
 * loose string values in an anonymous IEnv and forwards to that sequence. If the libraries still
 * fail after every attempt, a diagnostic from SoFileAnalyzer is logged and passed to the
 * configured error callback instead of being thrown.
 */
package com.lantalio.react.base;

import android.app.Application;
import android.os.Build;

import com.facebook.soloader.SoLoader;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.react.deprecated.FrescoInit;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.devsupport.log.LocalLogSettings;
import com.lantalio.react.devsupport.log.LogFilter;
import com.lantalio.react.devsupport.log.QTimberTreeFactory;
import com.lantalio.react.devsupport.log.ReactLogManager;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.IEnv;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.utils.SoFileAnalyzer;
import com.cyvabex.core.base.YLogCenter;
import com.cyvabex.core.base.YReactImageHelper;
import com.cyvabex.core.base.YResourceUriHelper;
import com.cyvabex.core.log.Timber;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

/**
 * ReactNative框架初始化相关
 *
 */
@Deprecated
public class ReactInit {

    /**
     * Number of times loadLibrary tries the full library list before reporting a failure. With the
     * value 2, a first failure gets exactly one retry.
     */
    public static final int SO_RETRY_TIME = 2;
    /**
     * Set at the start of the IEnv overload of init. Once it is true, every later init call does
     * nothing, even if the earlier run stopped on a WrongAbiError.
     */
    private static boolean inited = false;

    /**
     * Created eagerly and returned by getInstance. The inited guard is static, so it applies to
     * every instance.
     */
    private static ReactInit reactInit = new ReactInit();

    /**
     * Libraries that tryLoadLibrary loads, in this order. The same names go to SoFileAnalyzer when
     * loading fails.
     */
    private static String[] soFileNames = new String[]{
            "gnustl_shared", "icu_common", "glog", "folly_json", "fb", "jsc", "reactnativejni", "reactnativejnifb"
    };

    public static ReactInit getInstance() {
        return reactInit;
    }

    /**
     * ReactNative框架初始化
     *
     * @param application 全局的Application
     * @param pid         基础服务中的Pid
     * @param vid         基础服务中的Vid
     * @param uid         基础服务中的Uid
     * @param gid         基础服务中的Gid
     * @param cid         基础服务中的Cid
     * @param mac         网络状态中的Mac
     * @param sid         网络状态中的Sid
     * @param scheme      scheme
     * @param qEnvironment 运行环境
     */
    @Deprecated
    public synchronized void init(Application application, String pid, String vid, String uid,
                                  String gid, String cid, String mac, String sid, String scheme,
                                  QGlobalEnv.QEnvironment qEnvironment) {
        // Converts the legacy QEnvironment into an EnvType, then wraps all the values in an IEnv.
        // The IEnv overload does the real work under the same once-only guard.
        EnvType type = QGlobalEnv.convertEnvType(qEnvironment);
        IEnv envInterface =
                getCompatEnvIterface(pid, vid, uid, gid, cid, mac, sid, scheme, type);
        init(application, envInterface);
    }

    private IEnv getCompatEnvIterface(String pid, String vid,
                                      String uid, String gid,
                                      String cid, String mac,
                                      String sid, String scheme, EnvType type) {
        // Anonymous IEnv whose getters return the values captured by this call. They never change
        // afterwards.
        return new IEnv() {
            @Override
            public String getPid() {
                return pid;
            }

            @Override
            public String getVid() {
                return vid;
            }

            @Override
            public String getUid() {
                return uid;
            }

            @Override
            public String getGid() {
                return gid;
            }

            @Override
            public String getCid() {
                return cid;
            }

            @Override
            public String getMac() {
                return mac;
            }

            @Override
            public String getSid() {
                return sid;
            }

            @Override
            public String getScheme() {
                return scheme;
            }

            @Override
            public EnvType getType() {
                return type;
            }
        };
    }

    public void init(Application application, IEnv envInterface) {
        if (!inited) {
            // The flag is set before any step runs, so an exception part-way through still leaves
            // the framework marked as initialized.
            inited = true;
            try {
                HyResInitializer.getInstance(application);
                // QGlobalEnv must hold the application and environment before
                // initEnvAndJSBundleConfigure runs, because that method reads its debug and
                // release flags.
                QGlobalEnv.getInstance().init(application, envInterface);
                initEnvAndJSBundleConfigure();
                // SoLoader is initialized before loadLibrary, which calls SoLoader.loadLibrary for
                // each name.
                SoLoader.init(application, false);
                // A load failure here is reported, not thrown, so the helpers after it are still
                // set up.
                loadLibrary(application);
                FrescoInit.init(application);
                initResourceUriHelper();
                initImageHelper();

            } catch (SoLoader.WrongAbiError e) {
                Timber.tag("YRN").e(e);
            }
        }
    }

    private void initImageHelper() {
        // Installs the default ReactImageHelper only when no executor is registered yet, so an
        // executor set earlier is kept.
        if (!YReactImageHelper.getInstance().hasExecutor()) {
            YReactImageHelper.getInstance().init(new ReactImageHelper());
        }
    }

    /**
     * 初始化资源URI转换助手
     */
    private void initResourceUriHelper() {
        //尝试获取用户设置的URI转换助手Executor
        YResourceUriHelper.Executor executor =
                QRNRuntime.getInstance().getQRNConfigure().getResourceUriHelper();
        //如果获取不到则使用统一的Executor
        if (executor == null) {
            // Used when the QRN configure supplies no resource URI helper.
            executor = new CommonResourceUriHelper();
        }
        YResourceUriHelper.getInstance().init(executor);
    }

    /**
     * 初始化环境及JSBundle配置信息
     */
    public void initEnvAndJSBundleConfigure() {
        // In native debug the logging setup runs. Otherwise the saved hybrid id list is
        // overwritten with an empty list.
        if (QGlobalEnv.getInstance().isNativeDebug()) {
            initLogSettings();
        } else {
            ReactSharedPreferenceUtil.saveHybridIdList(Collections.EMPTY_LIST);
        }
    }

    /**
     * 日志开关设置
     */
    private void initLogSettings() {
        // None of the log hooks below are installed in a release environment.
        if (!QGlobalEnv.getInstance().isRelease()) {
            // Sends timer messages and bridge calls in both directions to Timber, each under its
            // own tag, and prints arguments with Arrays.toString.
            YLogCenter.newDelegator(new YLogCenter.Delegator() {
                @Override
                public void logTimerMessage(String message, Object... args) {
                    Timber.tag("TIMER").i(message, args);
                }

                @Override
                public void logNativeToJs(Object... args) {
                    Timber.tag("NATIVE->JS").i("C++回调相关参数: %s", Arrays.toString(args));
                }

                @Override
                public void logNativeToJs(Method method, Object... args) {
                    Timber.tag("NATIVE->JS").i("方法名: %s, 参数: %s", method.getName(), Arrays.toString(args));
                }

                @Override
                public void logJsToNative(Method method, Object... args) {
                    Timber.tag("JS->NATIVE").i("方法名: %s, 参数: %s", method.getName(), Arrays.toString(args));
                }
            });
            LocalLogSettings localLogSettings = ReactSharedPreferenceUtil.getLogSettingModule();
            // Missing settings are replaced by a default LocalLogSettings with a new LogFilter and
            // saved back, so the next start reads a complete record.
            if (localLogSettings == null) {
                localLogSettings = new LocalLogSettings();
                localLogSettings.setLogFilter(new LogFilter());
                ReactSharedPreferenceUtil.saveLocalLogSettings(localLogSettings);
            }
            // Fixes stored settings that were saved without a filter.
            if (localLogSettings.getLogFilter() == null) {
                localLogSettings.setLogFilter(new LogFilter());
                ReactSharedPreferenceUtil.saveLocalLogSettings(localLogSettings);
            }
            ReactLogManager.getInstance().apply(localLogSettings.getLogFilter());
            // The server and logcat trees are planted independently, so both, one or neither may
            // be active. The server tree also starts tracing under the device name.
            if (localLogSettings.isCanSendLogForServer()) {
                ReactLogManager.getInstance().setServerUrl(localLogSettings.getUrl());
                ReactLogManager.getInstance().startTrace(Build.DEVICE);
                Timber.plant(QTimberTreeFactory.buyTree(QTimberTreeFactory.TREE_SERVER));
            }
            if (localLogSettings.isCanPrintLogForAS()) {
                Timber.plant(QTimberTreeFactory.buyTree(QTimberTreeFactory.TREE_LOGCAT));
            }
        }
    }

    /**
     * 加载RN所使用的相关库
     *
     * @param application 全局的Application
     */
    private void loadLibrary(Application application) {
        Pair<Boolean, Throwable> loadResult = null;
        // Stops at the first attempt that loads every library. For example, a failure followed by
        // a success means two attempts and no report.
        for (int i = 0; i < SO_RETRY_TIME; i++) {
            Timber.tag("YRN").d("正在第%s次尝试加载RN库...", i + 1);
            loadResult = tryLoadLibrary();
            if (loadResult.first) {
                break;
            }
        }
        // loadResult is null only if SO_RETRY_TIME is not positive. After a failure, the .so
        // diagnostic becomes the Throwable message and the last attempt's cause, if any, becomes
        // its cause.
        if (loadResult == null || !loadResult.first) {
            String soAnalyzeResult = SoFileAnalyzer.analyze(application, soFileNames);
            Timber.tag("YRN").w("加载RN库失败，相关so信息如下: %s", soAnalyzeResult);
            Throwable throwable = loadResult != null && loadResult.second != null
                    ? new Throwable(soAnalyzeResult, loadResult.second)
                    : new Throwable(soAnalyzeResult);
            reportLoadSoFileError(throwable);
        }
    }

    /**
     * Logs the failure and passes it to the SoLoadErrorCallback from the QRN configure, if one is
     * set. Nothing reaches the caller.
     */
    private void reportLoadSoFileError(Throwable e) {
        Timber.tag("YRN").e(e);
        QRNConfigure.ErrorCallback errorCallback =
                QRNRuntime.getInstance().getQRNConfigure().getSoLoadErrorCallback();
        if (errorCallback != null) {
            errorCallback.onError(e);
        }
    }

    /**
     * 试图尝试加载相关的库
     *
     * @return 试图加载结果：<success, cause><br/>
     * <li>success表示加载是否成功，如果为true，则表明所有相关so文件加载都成功了</li>
     * <li>cause在加载成功时，为null，否则，为导致加载失败的原因</li>
     */
    private Pair<Boolean, Throwable> tryLoadLibrary() {
        // Loads in soFileNames order. The first library that throws ends this attempt, and any
        // Throwable, errors included, becomes a false result that carries it.
        Pair<Boolean, Throwable> loadResult;
        try {
            for (String soFileName : soFileNames) {
                SoLoader.loadLibrary(soFileName);
            }
            loadResult = new Pair<>(true, null);
        } catch (Throwable throwable) {
            loadResult = new Pair<>(false, throwable);
        }
        return loadResult;
    }

    /**
     * Mutable holder for one attempt's success flag and failure cause.
     */
    private static class Pair<A, B> {
        A first;
        B second;

        public Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }
}
