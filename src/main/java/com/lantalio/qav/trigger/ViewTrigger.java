package com.lantalio.qav.trigger;

import android.content.Context;
import android.view.View;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

/**
 * Native view actions are written to the QAV log, then passed to every IViewTrigger hook.
 */
public class ViewTrigger extends QTrigger {

    ViewTrigger(Context context) {
        super(context);
    }

    void onViewAction(String action, View view, Keygen.KeygenInterceptor interceptor) {
        String log = ProtocolGenerator.getInstance().onViewActionByTransform(action, view, interceptor);
        // A null log is a record the duplicate filter dropped.
        if (log != null) {
            QAVLog.getInstance(mContext).writeLog(log);
            for (IViewTrigger hook : TriggerHook.mViewTriggerHooks) {
                hook.onViewAction(action, view);
            }
        }
    }

    public interface IViewTrigger {
        void onViewAction(String action, View view);
    }
}
