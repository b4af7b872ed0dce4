/*
 * Holds, in one lazily created instance, the IIdsGenerator the host sets at start. QAV's getPid
 * and getCid read it and return null until it is set.
 */
package com.lantalio.qav.thirdparty;

import android.content.Context;

/**
 * Values the host hands in: the ids sent with each log upload.
 */
public class TPConfiguration {

    private static TPConfiguration instance;

    private IIdsGenerator mIdsGenerator;

    /**
     * The context is not used; every call returns the same instance.
     */
    public static synchronized TPConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new TPConfiguration();
        }
        return instance;
    }

    public IIdsGenerator getIdsGenerator() {
        return mIdsGenerator;
    }

    public void setIdsGenerator(IIdsGenerator idsGenerator) {
        mIdsGenerator = idsGenerator;
    }

    public interface IIdsGenerator {
        String pid();

        String vid();

        String vname();

        String cid();

        String uid();

        String model();

        String osVersion();

        String pkg();

        String ma();

        String adid();

        String nt();

        String mno();

        String tsv();

        String ke();

        String catom();
    }
}
