package com.lantalio.qav.bridge;

import android.view.View;

import com.lantalio.react.dynamicproxy.DynamicProxyFactory;

/**
 * Holds the React Native service: OpenApiForQAV when the app has React Native, else one that
 * answers that there is none.
 */
public class BridgeManager {

    private static final String NO_REACT_NATIVE = "{\"ret\":false,\"data\":null,\"errMsg\":\"no React Native\"}";

    private static BridgeManager instance;

    private final ReactNativeService mReactNativeService;

    private BridgeManager() {
        ReactNativeService service = DynamicProxyFactory.produce(ReactNativeService.class);
        mReactNativeService = service != null ? service : new ReactNativeService() {
            @Override
            public boolean isReactRootView(View view) {
                return false;
            }

            @Override
            public String requestAllTextByReactRootView(View view) {
                return NO_REACT_NATIVE;
            }

            @Override
            public boolean requestLogPageToPage(View view) {
                return false;
            }

            @Override
            public void requestViewInfoByAxisXY(View view, double pageX, double pageY, Comparable<String> callback) {
                callback.compareTo(NO_REACT_NATIVE);
            }

            @Override
            public void requestTDCData(View view, Comparable<String> callback) {
                callback.compareTo(NO_REACT_NATIVE);
            }
        };
    }

    public static synchronized BridgeManager getInstance() {
        if (instance == null) {
            instance = new BridgeManager();
        }
        return instance;
    }

    public ReactNativeService getReactNativeService() {
        return mReactNativeService;
    }
}
