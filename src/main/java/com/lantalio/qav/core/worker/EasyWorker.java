/*
 * An IWatchWork whose constructor ignores its handler and binder and holds no state.
 */
package com.lantalio.qav.core.worker;

import android.os.Handler;

import com.lantalio.qav.core.cb.IViewBinder;

public class EasyWorker implements IWatchWork {

    public EasyWorker(Handler workHandler, IViewBinder binder) {
    }
}
