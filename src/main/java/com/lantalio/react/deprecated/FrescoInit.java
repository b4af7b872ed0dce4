package com.lantalio.react.deprecated;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.base.QRNRuntime;

/**
 * Starts Fresco for the image views, unless the host initialises it itself or already has.
 */
@Deprecated
public class FrescoInit {

    public static void init(Application application) {
        QRNConfigure configure = QRNRuntime.getInstance().getQRNConfigure();
        if ((configure != null && configure.shouldInterceptFrescoInitOperation()) || Fresco.hasBeenInitialized()) {
            return;
        }
        Fresco.initialize(application);
    }
}
