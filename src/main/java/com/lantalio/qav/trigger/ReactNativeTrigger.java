/*
 * Entry point for React Native events: each call records or forwards the event, then passes the
 * same raw arguments to every hook in TriggerHook.mReactTriggerHooks. View actions and page
 * changes are formatted by ProtocolGenerator with the ReactNative type and written to QAVLog here.
 * Text snapshots and key/value pairs are handed to the shared EventTrigger and LogTrigger.
 * Instances come from QTrigger.newReactNativeTrigger.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProcessedText;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

import java.util.List;

public class ReactNativeTrigger extends QTrigger {

    ReactNativeTrigger(Context context) {
        super(context);
    }

    /**
     * Formats args with formatTexts, builds the log line, writes it, then notifies hooks with the
     * unformatted args. Everything sits inside one catch of Throwable. A failing write therefore
     * skips the hooks, and a throwing hook stops the hooks after it; both are logged and neither
     * reaches the caller.
     */
    public void onViewAction(String what, String where, String activityName, String nodeName,
                             String key, @ProcessedText List<String> args) {
        try {
            String argument = ProtocolGenerator.formatTexts(args);
            String log = ProtocolGenerator.getInstance().onViewAction(ProtocolGenerator.Type.ReactNative, what, where,
                    activityName, nodeName, key, argument);
            QAVLog.getInstance(mContext).writeLog(log);
            dispatchViewAction(what, where, activityName, nodeName, key, args);
        } catch (Throwable t) {
            Timber.e(t, "onViewAction writeLog error [%s,%s,%s,%s,%s]", what, where, activityName,
                    nodeName, key);
        }
    }

    /**
     * Same order and error handling as onViewAction: the log is written first, and hooks run only
     * if the write succeeded.
     */
    public void pageTo(String fromPageModule, String toPageModule) {
        try {
            String log = ProtocolGenerator.getInstance().pageTo(ProtocolGenerator.Type.ReactNative, fromPageModule,
                    toPageModule);
            QAVLog.getInstance(mContext).writeLog(log);
            dispatchPageTo(fromPageModule, toPageModule);
        } catch (Throwable t) {
            Timber.e(t, "onViewAction writeLog error [%s,%s]", fromPageModule, toPageModule);
        }
    }

    /**
     * Unlike the two methods above, there is no catch here, so a failure in formatting, in
     * EventTrigger or in a hook reaches the caller. Hooks get the raw args list, not the
     * page-formatted text.
     */
    public void textSnapshot(String pageModule, List<String> args) {
        String text = ProtocolGenerator.formatTextsForPage(args);
        QTrigger.newAppEventTrigger(mContext).textSnapshot(pageModule, text);
        dispatchTextSnapshot(pageModule, args);
    }

    /**
     * Routes the pair through the shared LogTrigger before notifying hooks; like textSnapshot, it
     * lets exceptions reach the caller.
     */
    public void set(String key, String value) {
        QTrigger.newLogTrigger(mContext).log(key, value);
        dispatchSet(key, value);
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so a hook registered or removed while this
     * loop runs takes effect only from the next event.
     */
    void dispatchViewAction(String what, String where, String activityName, String nodeName, String key,
                            @ProcessedText List<String> args) {
        for (IReactNativeTrigger reactNativeTrigger : TriggerHook.mReactTriggerHooks) {
            reactNativeTrigger.onViewAction(what, where, activityName, nodeName, key, args);
        }
    }

    void dispatchPageTo(String fromPageModule, String toPageModule) {
        for (IReactNativeTrigger reactNativeTrigger : TriggerHook.mReactTriggerHooks) {
            reactNativeTrigger.pageTo(fromPageModule, toPageModule);
        }
    }

    void dispatchTextSnapshot(String pageModule, List<String> args) {
        for (IReactNativeTrigger reactNativeTrigger : TriggerHook.mReactTriggerHooks) {
            reactNativeTrigger.textSnapshot(pageModule, args);
        }
    }

    void dispatchSet(String key, String value) {
        for (IReactNativeTrigger reactNativeTrigger : TriggerHook.mReactTriggerHooks) {
            reactNativeTrigger.set(key, value);
        }
    }

    /**
     * Implemented by observers registered with TriggerHook.registerReactTriggerHook. Each method
     * receives the arguments of the ReactNativeTrigger method of the same name, after that method
     * has done its own logging or delegation.
     */
    public interface IReactNativeTrigger {
        void onViewAction(String what, String where, String activityName, String nodeName, String key,
                          @ProcessedText List<String> args);

        void pageTo(String fromPageModule, String toPageModule);

        void textSnapshot(String pageModule, List<String> args);

        void set(String key, String value);
    }

}
