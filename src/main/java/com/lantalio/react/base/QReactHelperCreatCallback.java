package com.lantalio.react.base;

import com.facebook.react.ReactRootView;

/**
 * Progress of QReactHelper.doCreate: started, root view attached, root view shown, or failed.
 */
public interface QReactHelperCreatCallback {

    void onCreateStarted();

    void onReactRootViewAttached(ReactRootView view);

    void onReactRootViewShown(ReactRootView view);

    void onError(String errStr);
}
