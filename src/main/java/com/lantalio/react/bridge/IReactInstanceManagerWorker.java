/*
 * Contract for the mode-specific workers that build or rebuild a ReactInstanceManager and report
 * the outcome through a Callback instead of a return value.
 */
package com.lantalio.react.bridge;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.devsupport.HybridIdConfigure;

public interface IReactInstanceManagerWorker {

    void createReactInstanceManager(final Application application,
        final HybridIdConfigure hybridIdConfigure, final boolean enableDevMode, Callback callback);

    void recreateReactInstanceManager(final ReactInstanceManager reactInstanceManager, Callback callback);

    /**
     * Receives either the finished manager or an error message.
     */
    interface Callback {

        void onError(String error);

        void onSuccess(ReactInstanceManager reactInstanceManager);
    }
}
