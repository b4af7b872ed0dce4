package com.lantalio.react.bridge.unit;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.bridge.IReactInstanceManagerWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets only one creation per hybrid id run at a time: later requests for the same id wait and get
 * the outcome of the running one.
 */
public abstract class AbstractReactInstanceManagerWorkerUnit implements IReactInstanceManagerWorkerUnit {

    private final Map<String, List<IReactInstanceManagerWorker.Callback>> mWaiting = new HashMap<>();

    /**
     * True for the first request of an id, which then creates the bridge; false when one is already
     * running, the callback being queued until it ends.
     */
    protected synchronized boolean isNeedCreateCommonJsBundle(String hybridId, IReactInstanceManagerWorker.Callback callback) {
        List<IReactInstanceManagerWorker.Callback> waiting = mWaiting.get(hybridId);
        if (waiting == null) {
            mWaiting.put(hybridId, new ArrayList<IReactInstanceManagerWorker.Callback>());
            return true;
        }
        waiting.add(callback);
        return false;
    }

    protected void loadSuccessAndReset(String hybridId, ReactInstanceManager manager) {
        for (IReactInstanceManagerWorker.Callback callback : reset(hybridId)) {
            callback.onSuccess(manager);
        }
    }

    protected void loadErrorAndReset(String hybridId, String error) {
        for (IReactInstanceManagerWorker.Callback callback : reset(hybridId)) {
            callback.onError(error);
        }
    }

    private synchronized List<IReactInstanceManagerWorker.Callback> reset(String hybridId) {
        List<IReactInstanceManagerWorker.Callback> waiting = mWaiting.remove(hybridId);
        return waiting == null ? new ArrayList<IReactInstanceManagerWorker.Callback>() : waiting;
    }
}
