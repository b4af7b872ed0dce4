package com.cyvabex.core.base;

import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.ForwardingCookieHandler;

/**
 * Hooks by which the embedder changes how an instance converts initial props, attaches measured
 * root views, handles cookies and initialises Fresco.
 */
public interface YPatch {

    boolean hasCustomizeInitialPropsConverter();

    WritableMap convertInitialProps(Bundle bundle);

    boolean shouleInterceptMeasuredRootViewToInstanceWhenReactContextSetup();

    boolean hasCustomizeForwardingCookieHandler();

    ForwardingCookieHandler getCustomizeForwardingCookieHandler(ReactContext reactContext);

    boolean shouldInterceptFrescoInitOperation();
}
