/*
 * Holds the two shared worker units and factories for the hooks the core library consults: a
 * YPatch for initial props, root view interception, cookie handling and Fresco setup; a
 * YDevSupportInterface for the dev support manager; the error report listener from the runtime
 * configuration; and a performance listener that only logs. Several hooks read QRNRuntime's
 * configuration on each call rather than when they are created, so they see the configuration as
 * it is when the core asks.
 */
package com.lantalio.react.bridge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.devsupport.DisabledDevSupportManager;
import com.facebook.react.devsupport.ReactInstanceDevCommandsHandler;
import com.facebook.react.devsupport.RedBoxHandler;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.bridge.unit.IReactInstanceManagerWorkerUnit;
import com.lantalio.react.bridge.unit.NonOneBundleWorkerUnit;
import com.lantalio.react.bridge.unit.OneBundleWorkerUnit;
import com.lantalio.react.devsupport.QDevSupportManagerImpl;
import com.lantalio.react.utils.ArgumentsExtend;
import com.cyvabex.core.base.YCore;
import com.cyvabex.core.base.YDevSupportInterface;
import com.cyvabex.core.base.YErrorReportListener;
import com.cyvabex.core.base.YPatch;
import com.cyvabex.core.base.YPerformenceReportListener;
import com.cyvabex.core.log.Timber;

import javax.annotation.Nullable;

public final class QReactInstanceManagerWorkerHelper {

    /**
     * Single shared instances, so all workers that pick the same unit use one object.
     */
    public static final IReactInstanceManagerWorkerUnit ONEBUNDLE_UNIT = new OneBundleWorkerUnit();
    public static final IReactInstanceManagerWorkerUnit NONONEBUNDLE_UNIT = new NonOneBundleWorkerUnit();

    public static YPatch createYPatch(final boolean oneBundle) {
        return new YPatch() {
            @Override
            public boolean hasCustomizeInitialPropsConverter() {
                return true;
            }

            @Override
            public WritableMap convertInitialProps(Bundle bundle) {
                Timber.tag("YRN").d("使用自定义的初始参数转换器");
                WritableMap param;
                if (bundle == null) {
                    param = Arguments.createMap();
                } else {
                    // Works on a copy so that removing the JSON key does not alter the caller's
                    // bundle.
                    Bundle extendedBundle = new Bundle(bundle);
                    String jsonProps = extendedBundle.getString("qJsonInitProps");
                    // The raw JSON string is dropped so it does not appear as a plain string prop
                    // next to its parsed contents.
                    extendedBundle.remove("qJsonInitProps");
                    param = Arguments.fromBundle(extendedBundle);
                    if (!TextUtils.isEmpty(jsonProps)) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(jsonProps);
                            // The parsed object is handed to ArgumentsExtend.fromJsonToMap
                            // together with the map built from the other extras, and its result
                            // becomes the props.
                            param = ArgumentsExtend.fromJsonToMap(jsonObject, param);
                        } catch (Exception e) {
                            Timber.e(e, "Json转换错误, Json: %s", jsonProps);
                            // Any parse or conversion failure discards all props, not just the
                            // JSON ones: a bundle with title set and qJsonInitProps holding broken
                            // JSON yields an empty map.
                            param = Arguments.createMap();
                        }
                    }
                }
                return param;
            }

            @Override
            public boolean shouleInterceptMeasuredRootViewToInstanceWhenReactContextSetup() {
                // Interception is requested only when the patch was made for a non-one-bundle
                // setup.
                return !oneBundle;
            }

            @Override
            public boolean hasCustomizeForwardingCookieHandler() {
                // Evaluated on each call, so it follows the runtime configuration as it is at that
                // moment.
                return QRNRuntime.getInstance().getQRNConfigure()
                        .getCustomForwardingCookieHandlerCreator() != null;
            }

            @Override
            public ForwardingCookieHandler getCustomizeForwardingCookieHandler(
                    ReactContext reactContext) {
                Timber.tag("YRN").d("使用自定义的CookieHandler");
                // Call only after hasCustomizeForwardingCookieHandler returned true, since the
                // creator is used without a null check.
                return QRNRuntime.getInstance().getQRNConfigure()
                        .getCustomForwardingCookieHandlerCreator().create(reactContext);
            }

            @Override
            public boolean shouldInterceptFrescoInitOperation() {
                return QRNRuntime.getInstance().getQRNConfigure().shouldInterceptFrescoInitOperation();
            }
        };
    }

    public static YDevSupportInterface createDevSupportInterface() {
        return new YDevSupportInterface() {
            @Override
            public boolean hasCustomDevManager() {
                return true;
            }

            @Override
            public DevSupportManager createDevSupportManager(
                    ReactInstanceManager reactInstanceManager,
                    Context applicationContext,
                    ReactInstanceDevCommandsHandler devCommandsHandler,
                    @Nullable String packagerPathForJSBundleName,
                    boolean enableOnCreate,
                    @Nullable RedBoxHandler customRedBoxHandler) {
                // With enableOnCreate false a DisabledDevSupportManager is returned, so dev
                // support features stay inactive; only enabled requests get a
                // QDevSupportManagerImpl, with all arguments passed through.
                return enableOnCreate ?
                        new QDevSupportManagerImpl(reactInstanceManager, applicationContext,
                                devCommandsHandler, packagerPathForJSBundleName, enableOnCreate, customRedBoxHandler)
                        : new DisabledDevSupportManager();
            }
        };
    }

    public static YErrorReportListener createErrorReportListener() {
        // Returns whatever listener the runtime configuration holds instead of building one,
        // unlike the other create methods here.
        return QRNRuntime.getInstance().getQRNConfigure().getErrorReportListener();
    }

    public static YPerformenceReportListener createPerformenceListener() {
        return new YPerformenceReportListener() {
            @Override
            public void onComponentLoadedTime(YCore yCore, long batchCompletedTime) {
                // Only logs the elapsed value; no report is sent anywhere.
                Timber.tag("YRN").d("性能检测: 初始化到展示: %s", batchCompletedTime);
            }
        };
    }
}
