/*
 * Keeps a pass/fail flag for a bridge subclass. The subclass flips it with setBridgeFailure or
 * setBridgeSuccess, and checkForThrows turns a failure into an unchecked exception. The failure
 * text comes from the subclass's BridgeRequire annotation. BridgeLock is a one-shot gate for
 * waiting on callbacks.
 */
package com.lantalio.qavpm.bridge;

import com.lantalio.qavpm.logger.Timber;

/**
 * Base class for bridges, keeps the bridge success state
 */
public abstract class Bridge {

    //默认成功
    protected boolean bridgeSuccess = true;

    /**
     * Template lock: callers fork it so that each wait gets its own fresh gate instead of sharing
     * this one.
     */
    protected BridgeLock mBaseLock = new BridgeLock();

    protected void setBridgeFailure() {
        bridgeSuccess = false;
        Timber.d(getBridgeFailureMessage());
    }

    protected void setBridgeSuccess() {
        bridgeSuccess = true;
    }

    protected String getBridgeFailureMessage() {
        String compile = "";
        String atom = "";
        // The annotation is read from the runtime subclass, so the one on the concrete bridge
        // counts. With no annotation both fields stay empty, so a plain JsBridge gives
        // "bridge(JsBridge) failure! require compile() atom()".
        BridgeRequire require = getClass().getAnnotation(BridgeRequire.class);
        if (require != null) {
            atom = require.atom();
            compile = require.compile();
        }
        return String.format("bridge(%s) failure! require compile(%s) atom(%s)",
                getClass().getSimpleName(), compile, atom);
    }


    protected void checkForThrows() {
        if (!bridgeSuccess) {
            throw new BridgeException(getBridgeFailureMessage());
        }
    }


    /**
     * Extends IllegalArgumentException, so it is unchecked and callers need not declare it.
     */
    public static class BridgeException extends IllegalArgumentException {

        public BridgeException(String s) {
            super(s);
        }
    }

    /**
     * One-shot gate: syncLock blocks until unlock is called, and returns at once once over is
     * true. An interrupt ends the wait early and leaves the thread's interrupt status set.
     */
    public static class BridgeLock {

        private Object syncLock = new Object();
        public volatile boolean over = false;//默认需要锁住

        public void syncLock() {
            if (over) {
                return;
            } else {
                synchronized (syncLock) {
                    try {
                        // The loop rechecks over after each wakeup, so a spurious wakeup does not
                        // end the wait.
                        while (!over) {
                            syncLock.wait();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        public void unlock() {
            synchronized (syncLock) {
                // over is set under the monitor before notifyAll, so a thread between its check
                // and wait() cannot miss the signal.
                over = true;//默认不需要锁住
                syncLock.notifyAll();
            }
        }

        public BridgeLock fork() {
            return new BridgeLock();
        }
    }

}
