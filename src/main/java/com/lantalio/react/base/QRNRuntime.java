/*
 * Holds one process-wide configure object behind a static singleton; it stays null until
 * setQRNConfigure runs, so readers must handle null.
 */
package com.lantalio.react.base;

/**
 * Holds the process-wide QRNConfigure set by ReactSdk.init.
 */
public class QRNRuntime {

    private static final QRNRuntime sInstance = new QRNRuntime();

    /**
     * Volatile so that a configure set on one thread is seen by readers on other threads.
     */
    private volatile QRNConfigure mConfigure;

    public static QRNRuntime getInstance() {
        return sInstance;
    }

    public QRNConfigure getQRNConfigure() {
        return mConfigure;
    }

    public void setQRNConfigure(QRNConfigure configure) {
        mConfigure = configure;
    }
}
