package com.lantalio.qav.bridge;

import android.view.View;

import com.lantalio.react.dynamicproxy.DynamicProxySupport;

/**
 * The React Native side's answers to QAV. Answers come as JSON {ret, data, errMsg}; the callbacks
 * get them through compareTo.
 */
@DynamicProxySupport(targetClass = "com.lantalio.react.open.OpenApiForQAV")
public interface ReactNativeService {

    boolean isReactRootView(View view);

    String requestAllTextByReactRootView(View view);

    boolean requestLogPageToPage(View view);

    void requestViewInfoByAxisXY(View view, double pageX, double pageY, Comparable<String> callback);

    void requestTDCData(View view, Comparable<String> callback);
}
