/*
 * Chooses the IReactInstanceManagerWorker for an environment type. The three environment workers
 * are created once and shared by every caller. A custom loader worker from the runtime configure
 * overrides them all and gets a fresh wrapper on each call.
 */
package com.lantalio.react.bridge;

import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.bridge.loader.IJsBundleLoaderWorker;
import com.lantalio.react.env.EnvType;

/**
 * Picks the worker for an environment. A custom bundle loader worker set in the configure is used
 * for every environment.
 */
public final class QReactInstanceManagerWorkerFactory {

    private static final IReactInstanceManagerWorker DEV = new DevReactInstanceManagerWorkder();
    private static final IReactInstanceManagerWorker BETA = new BetaReactInstanceManagerWorker();
    private static final IReactInstanceManagerWorker RELEASE = new ReleaseReactInstanceManagerWorker();

    private QReactInstanceManagerWorkerFactory() {
    }

    public static IReactInstanceManagerWorker worker(EnvType envType) {
        QRNConfigure configure = QRNRuntime.getInstance().getQRNConfigure();
        // A null configure, as before setup, counts as having no custom worker.
        IJsBundleLoaderWorker custom = configure == null ? null : configure.getCustomJsBundleLoaderWorker();
        if (custom != null) {
            return new CustomReactInstanceManagerWorker(custom);
        }
        switch (envType) {
            case DEV:
                return DEV;
            case BETA:
                return BETA;
            // Every env type other than DEV and BETA gets the shared release worker.
            default:
                return RELEASE;
        }
    }
}
