/*
 * Declares a hook that builds a React Native DevSupportManager from the instance manager, context,
 * command handler, packager URL and red-box handler, with a flag saying whether a custom manager
 * is provided.
 */
package com.cyvabex.core.base;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.devsupport.ReactInstanceDevCommandsHandler;
import com.facebook.react.devsupport.RedBoxHandler;

import javax.annotation.Nullable;

public interface YDevSupportInterface {

    DevSupportManager createDevSupportManager(
            ReactInstanceManager reactInstanceManager,
            Context applicationContext,
            ReactInstanceDevCommandsHandler createCallback,
            @Nullable String packagerSourceUrl,
            boolean enableOnCreate,
            @Nullable RedBoxHandler redBoxHandler
    );

    /**
     * Tells whether this implementation supplies its own dev support manager.
     */
    boolean hasCustomDevManager();
}
