package com.lantalio.hy.res.libtask;

/**
 * A task that reports its result in chunks to a TaskCallback: the last chunk read (getResult,
 * getCurrentLength), the total size, and a negative error once it failed.
 */
public abstract class AbsConductor implements Runnable {

    protected final TaskCallback callback;
    protected volatile boolean cancelled;
    protected long resultTotal;
    protected int currentLength;
    protected Object result;
    protected int error;

    protected AbsConductor(TaskCallback callback) {
        this.callback = callback;
    }

    public long getResultTotal() {
        return resultTotal;
    }

    public int getCurrentLength() {
        return currentLength;
    }

    public Object getResult() {
        return result;
    }

    public int getError() {
        return error;
    }

    public void cancel() {
        cancelled = true;
    }
}
