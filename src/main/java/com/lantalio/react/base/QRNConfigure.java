/*
 * Holds the settings a host application passes to this React Native layer. These are the required
 * environment, global and per-hybrid-id React packages, cookie, scheme, error, resource and
 * bundle-loading hooks, and a few flags. Values are collected in the nested Builder and copied
 * into the config by build, which also supplies a default scheme proxy. The two package
 * collections are not copied: build hands over the builder's own list and map, and
 * registerReactPackage and registerGlobalReactPackage keep adding to them afterwards.
 */
package com.lantalio.react.base;

import android.support.v4.util.ArrayMap;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.lantalio.react.bridge.loader.IBundleUrlMapper;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.env.IEnv;
import com.cyvabex.core.base.YErrorReportListener;
import com.cyvabex.core.base.YResourceUriHelper;
import com.cyvabex.core.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QRNConfigure {

    private IEnv mEnv;
    private boolean mShowNetTips;
    /**
     * 所有Bridge公共的Package
     */
    private List<ReactPackage> mGlobalReactPackage;
    /**
     * Packages per hybrid id. An id with no registrations is absent from the map, so
     * getReactPackageByHybridId returns null for it rather than an empty list.
     */
    private Map<String, List<ReactPackage>> mReactPackageMap;
    private ErrorCallback mSoLoadErrorCallback;

    private Creator<ReactContext, ForwardingCookieHandler> mCustomForwardingCookieHandlerCreator;

    private SchemeModuleProxy mSchemeModuleProxy;
    private YRNCookieManagerHandler mCookieManagerHandler;
    private boolean mShouldInterceptFrescoInitOperation;
    private YErrorReportListener mErrorReportListener;
    private YResourceUriHelper.Executor mResourceUriHelper;
    private IJsBundleLoaderWorker mCustomJsBundleLoaderWorker;
    private IBundleUrlMapper mBundleUrlMapper;
    private String mAppIdWechat;

    private QRNConfigure(Builder builder) {
        this.mShowNetTips = builder.showNetTips;
        this.mCustomForwardingCookieHandlerCreator = builder.customForwardingCookieHandler;
        // build fails here when env was never set, since assertNotNull throws on null. All other
        // builder values may stay null.
        this.mEnv = Assertions.assertNotNull(builder.env);
        // The map and list are the builder's instances, not copies. Later addReactPackage or
        // addGlobalReactPackage calls on the same builder also change a config already built from
        // it.
        this.mReactPackageMap = builder.reactPackageMap;
        this.mGlobalReactPackage = builder.globalReactPackage;
        this.mSoLoadErrorCallback = builder.soLoadErrorCallback;
        this.mSchemeModuleProxy = builder.schemeModuleProxy;
        this.mCookieManagerHandler = builder.cookieManagerHandler;
        this.mShouldInterceptFrescoInitOperation = builder.shouldInterceptFrescoInitOperation;
        this.mErrorReportListener = builder.errorReportListener;
        this.mResourceUriHelper = builder.resourceUriHelper;
        this.mCustomJsBundleLoaderWorker = builder.customJsBundleLoaderWorker;
        this.mBundleUrlMapper = builder.bundleUrlMapper;
        this.mAppIdWechat = builder.appIdWechat;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public IEnv getEnv() {
        return mEnv;
    }

    public boolean showNetTips() {
        return mShowNetTips;
    }

    public Creator<ReactContext, ForwardingCookieHandler> getCustomForwardingCookieHandlerCreator() {
        return mCustomForwardingCookieHandlerCreator;
    }

    public List<ReactPackage> getGlobalReactPackage() {
        return mGlobalReactPackage;
    }

    public List<ReactPackage> getReactPackageByHybridId(String hybridId) {
        return mReactPackageMap.get(hybridId);
    }

    public ErrorCallback getSoLoadErrorCallback() {
        return mSoLoadErrorCallback;
    }

    public SchemeModuleProxy getSchemeModuleProxy() {
        return mSchemeModuleProxy;
    }

    public YRNCookieManagerHandler getCookieManagerHandler() {
        return mCookieManagerHandler;
    }

    public boolean shouldInterceptFrescoInitOperation() {
        return mShouldInterceptFrescoInitOperation;
    }

    public YErrorReportListener getErrorReportListener() {
        return mErrorReportListener;
    }

    public YResourceUriHelper.Executor getResourceUriHelper() {
        return mResourceUriHelper;
    }

    public IJsBundleLoaderWorker getCustomJsBundleLoaderWorker() {
        return mCustomJsBundleLoaderWorker;
    }

    public IBundleUrlMapper getBundleUrlMapper() {
        return mBundleUrlMapper;
    }

    public String getAppIdWechat() {
        return mAppIdWechat;
    }

    public void registerReactPackage(String name, ReactPackage reactPackage) {
        // The warning says a registration only takes effect when the next bridge is created.
        Timber.tag("YRN").w("注册将在下次创建桥时候生效!");

        List<ReactPackage> reactPackages;

        // Uses the same get-or-create logic as Builder.addReactPackage. The first package for a
        // name starts a list with initial capacity 2, later ones are appended, and duplicates are
        // not filtered.
        if (mReactPackageMap.containsKey(name)) {
            reactPackages = mReactPackageMap.get(name);
        } else {
            reactPackages = new ArrayList<>(2);
            mReactPackageMap.put(name, reactPackages);
        }

        reactPackages.add(reactPackage);
    }

    public void registerGlobalReactPackage(ReactPackage reactPackage) {
        Timber.tag("YRN").w("注册将在下次创建桥时候生效!");

        mGlobalReactPackage.add(reactPackage);
    }

    public static final class Builder {
        private IEnv env;
        /**
         * Defaults are: network tips shown, Fresco init interception off, and both package
         * collections empty but non-null. Neither collection field is ever reassigned, so the
         * getters and register methods never see a null collection.
         */
        private boolean showNetTips = true;
        private ErrorCallback soLoadErrorCallback;

        private Creator<ReactContext, ForwardingCookieHandler> customForwardingCookieHandler;

        private List<ReactPackage> globalReactPackage = new ArrayList<>();
        private Map<String, List<ReactPackage>> reactPackageMap = new ArrayMap<>();

        private YRNCookieManagerHandler cookieManagerHandler;
        private SchemeModuleProxy schemeModuleProxy;
        private boolean shouldInterceptFrescoInitOperation = false;
        private YErrorReportListener errorReportListener;
        private YResourceUriHelper.Executor resourceUriHelper;
        private IJsBundleLoaderWorker customJsBundleLoaderWorker;
        private IBundleUrlMapper bundleUrlMapper;
        private String appIdWechat;

        private Builder() {
        }

        public Builder showNetTips(boolean val) {
            showNetTips = val;
            return this;
        }

        public Builder customForwardingCookieHandler(Creator<ReactContext, ForwardingCookieHandler> creator) {
            customForwardingCookieHandler = creator;
            return this;
        }

        public Builder env(IEnv env) {
            this.env = env;
            return this;
        }

        public Builder addReactPackage(String hybridId, ReactPackage reactPackage) {
            List<ReactPackage> reactPackages;
            if (reactPackageMap.containsKey(hybridId)) {
                reactPackages = reactPackageMap.get(hybridId);
            } else {
                reactPackages = new ArrayList<>(2);
                reactPackageMap.put(hybridId, reactPackages);
            }

            reactPackages.add(reactPackage);
            return this;
        }

        public Builder addGlobalReactPackage(ReactPackage reactPackage) {
            globalReactPackage.add(reactPackage);
            return this;
        }

        public Builder soLoadErrorCallback(ErrorCallback soLoadErrorCallback) {
            this.soLoadErrorCallback = soLoadErrorCallback;
            return this;
        }

        public Builder schemeModuleProxy(SchemeModuleProxy schemeModuleProxy) {
            this.schemeModuleProxy = schemeModuleProxy;
            return this;
        }

        public Builder cookieManagerHandler(YRNCookieManagerHandler cookieManagerHandler) {
            this.cookieManagerHandler = cookieManagerHandler;
            return this;
        }

        public Builder shouldInterceptFrescoInitOperation(boolean val) {
            this.shouldInterceptFrescoInitOperation = val;
            return this;
        }

        public Builder errorReportListener(YErrorReportListener listener) {
            this.errorReportListener = listener;
            return this;
        }

        public Builder resourceUriHelper(YResourceUriHelper.Executor helper) {
            this.resourceUriHelper = helper;
            return this;
        }

        public Builder customJsBundleLoaderWorker(IJsBundleLoaderWorker worker) {
            this.customJsBundleLoaderWorker = worker;
            return this;
        }

        public Builder bundleUrlMapper(IBundleUrlMapper mapper) {
            this.bundleUrlMapper = mapper;
            return this;
        }

        public Builder appIdWechat(String appIdWechat) {
            this.appIdWechat = appIdWechat;
            return this;
        }

        public QRNConfigure build() {
            // A missing scheme proxy is replaced with CommonSchemeModuleProxy, so
            // getSchemeModuleProxy never returns null; the other hooks get no default.
            if (schemeModuleProxy == null) {
                schemeModuleProxy = new CommonSchemeModuleProxy();
            }

            return new QRNConfigure(this);
        }
    }

    /**
     * A generic factory; in this class it types the cookie handler hook, turning a ReactContext
     * into a ForwardingCookieHandler.
     */
    public interface Creator<A, R> {
        R create(A a);
    }

    /**
     * A single-method hook stored as the soLoadErrorCallback; it receives a Throwable.
     */
    public interface ErrorCallback {
        void onError(Throwable error);
    }
}
