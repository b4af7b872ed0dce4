/*
 * Runs a group of registered tasks and reports, through one callback, each completion and then the
 * overall outcome. register binds each DistributorRunnable to a Distributor keyed by an int type,
 * and applyRun starts them in registration order. Each runnable reports with onResponse, which
 * stores its result and calls distributorNotify. That method counts the reports and, once every
 * registered task has reported, posts onSuccess or onFailure to the Handler of the thread that
 * built this object.
 */
package com.lantalio.qavpm.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 串行分发处理，进行通知
 */
public class Distributors {

    public interface DistributorsCallback<T> {
        public void onDistributorComplete(int index, Distributor<T> distributor);
        public void onSuccess(List<Distributor<T>> distributorList);
        public void onFailure(List<Distributor<T>> failDistributorList);
    }

    public static abstract class DistributorRunnable<T> implements Runnable {
        /**
         * These back-references are set by register; calling onResponse before registration fails
         * because owner is still null.
         */
        public Distributors owner;
        public Distributor distributor;

        public void distributorNotify() {
            owner.distributorNotify(distributor);
        }

        /**
         * Each runnable should report exactly once. Every call counts as one completion, and the
         * final callback fires when the count equals the number of registered tasks.
         */
        public void onResponse(boolean success, T data) {
            this.distributor.response = data;
            this.distributor.success = success;
            distributorNotify();
        }

        public void onResponse(boolean success, Throwable cause) {
            this.distributor.success = success;
            this.distributor.cause = cause;
            distributorNotify();
        }

        public abstract String getName();

        /**
         * Runs the task directly on the caller's thread; any asynchrony is up to run() itself.
         */
        public final void applyRun() {
            run();
        }
    }

    public static class Distributor<T> {
        public int type;
        public DistributorRunnable<T> runnable;
        public T response;
        public Throwable cause;
        public boolean success;

        /**
         * Returns the stored cause's message, or, when no cause was set, a message containing the
         * type.
         */
        public String getCause() {
            if(cause == null) {
                return String.format("任务(%d)还没有运行!", type);
            } else {
                return cause.getMessage();
            }
        }

        public Distributor(int who, DistributorRunnable<T> what) {
            this.type = who;
            this.success = false;
            this.runnable = what;
        }

        /**
         * Equality and hash use only type, so two Distributors with the same type count as the
         * same entry whatever their runnable.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Distributor that = (Distributor) o;

            if (type != that.type) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return type;
        }
    }

    private DistributorsCallback mCallback;
    private List<Distributor> mDistributors;
    /**
     * This is the next automatic type: register(what) hands out 0, 1, 2 and so on in call order.
     */
    private int type = 0;
    /**
     * Counts the reports received so far, and is also the completion index given to the next
     * report.
     */
    private int mRunnableCount = 0;
    private Handler mWorkHandler;

    public Distributors(DistributorsCallback callback) {
        mDistributors = new ArrayList<Distributor>();
        mCallback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so that thread needs
        // one, and every callback runs there.
        mWorkHandler = new Handler();
    }

    public void register(DistributorRunnable what) {
        register(type, what);
        type++;
    }

    public void reset() {
        // Clears counters and registrations so the object can be reused; the old runnables still
        // point at this owner.
        type = 0;
        mDistributors.clear();
        mRunnableCount = 0;
    }

    public void register(int who, DistributorRunnable what) {
        // Distributor equality is by type, so this finds an already registered type
        if (mDistributors.indexOf(new Distributor(who, what)) != -1) {
            throw new RuntimeException("不能够添加两次!");
        }
        Distributor distributor = new Distributor(who, what);
        mDistributors.add(distributor);
        // Links the runnable back to this owner and to its entry, so onResponse can report without
        // further arguments.
        distributor.runnable.owner = this;
        distributor.runnable.distributor = distributor;
    }

    public void applyRun() {
        GroovyArrays.each(mDistributors, new GroovyArrays.ArrayEach<Distributor>() {
            @Override
            public void each(Distributor data) {
                data.runnable.applyRun();
            }
        });
    }

    /**
     * Synchronized so that reports from several threads each get a distinct index and only the
     * last one triggers the final callback.
     */
    public synchronized void distributorNotify(final Distributor distributor) {
        if (mDistributors != null) {
            // Captured before the increment, so this is the completion order, not the type. With
            // three tasks, the second to report gets index 1 whatever its type.
            final int times = mRunnableCount;
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDistributorComplete(times, distributor);
                }
            });

            mRunnableCount++;


            if (mRunnableCount == mDistributors.size()) {
                // Failed entries are those whose success flag is still false when the last report
                // arrives.
                final List<Distributor> failureDistributors = GroovyArrays.grep(mDistributors, new GroovyArrays.ArrayFilter<Distributor>() {
                    @Override
                    public boolean grep(Distributor data) {
                        return !data.success;
                    }

                    @Override
                    public boolean termination(Distributor data) {
                        return false;
                    }
                });

                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failureDistributors.size() == 0) {
                            // On success the callback receives the registration list itself, not a
                            // copy.
                            mCallback.onSuccess(mDistributors);
                        } else {
                            mCallback.onFailure(failureDistributors);
                        }
                    }
                });
            }
        }
    }
}
