/*
 * Holds the per-instance state of one core object: a reference count, the last time it was used,
 * its listeners, instance state and patch, plus one free-form extra object. reset returns every
 * field to its default so the object can be reused.
 */
package com.cyvabex.core.base;

public class YCore {

    /**
     * 供实例保存额外信息
     */
    private Object mExt;

    public int referenceCount; // 引用计数
    public long lastUsedTime; // 上一次使用的时间

    public YErrorReportListener errorReportListener;
    public YPerformenceReportListener performenceReportListener;
    public YLoadContextListener loadContextListener;
    public YRootViewListener rootViewListener;
    public YInstanceState instanceState;
    public YDevSupportInterface devSupportInterface;

    public YPatch yPatch;

    /**
     * Casts the extra object to clz; a null extra returns null, and an extra of another type
     * throws ClassCastException.
     */
    public <T> T getExt(Class<T> clz) {
        return clz.cast(mExt);
    }

    public Object getExt() {
        return mExt;
    }

    public void setExt(Object obj) {
        mExt = obj;
    }

    public void reset() {
        referenceCount = 0;
        lastUsedTime = 0L;

        errorReportListener = null;
        performenceReportListener = null;
        loadContextListener = null;
        rootViewListener = null;
        devSupportInterface = null;
        mExt = null;
        instanceState = YInstanceState.None;
        yPatch = null;
    }
}
