// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import java.util.ArrayList;
import java.util.List;

/**
 * View updates gathered from the shadow nodes, run on the UI thread.
 */
public class UIViewOperationQueue {
    private final UIImplementation mUIImplementation;
    private final List<Runnable> mOperations = new ArrayList<>();

    UIViewOperationQueue(UIImplementation uiImplementation) {
        mUIImplementation = uiImplementation;
    }

    public void enqueueUpdateExtraData(final int reactTag, final Object extraData) {
        mOperations.add(new Runnable() {
            @Override
            public void run() {
                mUIImplementation.updateExtraData(reactTag, extraData);
            }
        });
    }

    List<Runnable> drain() {
        List<Runnable> operations = new ArrayList<>(mOperations);
        mOperations.clear();
        return operations;
    }
}
