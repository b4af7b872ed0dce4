/*
 * Holds one process-wide instance that stores the Application and an IEnv handed in through init,
 * then answers every identifier, scheme and environment query by forwarding to that IEnv. Nothing
 * is cached: each getter and each is-check calls the IEnv again, so its answers can change between
 * calls. init must run before any getter other than getApplication, because the others dereference
 * fields that stay null until then.
 */
package com.lantalio.react.env;

import android.app.Application;
import android.content.Context;

/**
 * 这个类做了一次数据分发，把这类需要实现IEnv接口去获取对应环境信息
 *
 */
public class QGlobalEnv {

    public enum QEnvironment {
        DEV, BETA, RELEASE
    }

    /**
     * Maps each QEnvironment constant to the EnvType of the same name; a null argument throws
     * NullPointerException at the switch.
     */
    public static EnvType convertEnvType(QEnvironment oldEnv) {
        EnvType env;
        switch (oldEnv) {
            case DEV:
                env = EnvType.DEV;
                break;
            case BETA:
                env = EnvType.BETA;
                break;
            case RELEASE:
                env = EnvType.RELEASE;
                break;
            default:
                throw new IllegalStateException("Can't convert old env type!");
        }
        return env;
    }

    private Application mApplication;
    private IEnv mEnvInterface;
    private static QGlobalEnv qGlobalEnv = new QGlobalEnv();

    public static QGlobalEnv getInstance() {
        return qGlobalEnv;
    }

    public void init(Application app, IEnv envInterface) {
        mApplication = app;
        mEnvInterface = envInterface;
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getContext() {
        return mApplication.getBaseContext();
    }

    public String getPid() {
        return mEnvInterface.getPid();
    }

    public String getVid() {
        return mEnvInterface.getVid();
    }

    public String getUid() {
        return mEnvInterface.getUid();
    }

    public String getGid() {
        return mEnvInterface.getGid();
    }

    public String getCid() {
        return mEnvInterface.getCid();
    }

    public String getMac() {
        return mEnvInterface.getMac();
    }

    public String getSid() {
        return mEnvInterface.getSid();
    }

    public String getScheme() {
        return mEnvInterface.getScheme();
    }

    public boolean isRelease() {
        return mEnvInterface.getType() == EnvType.RELEASE;
    }

    public boolean isBeta() {
        return mEnvInterface.getType() == EnvType.BETA;
    }

    public boolean isDev() {
        return mEnvInterface.getType() == EnvType.DEV;
    }

    /**
     * True for DEV and BETA alike, because it is only the negation of isRelease.
     */
    public boolean isNativeDebug() {
        return !isRelease();
    }

    public EnvType getEnvType() {
        return mEnvInterface.getType();
    }
}
