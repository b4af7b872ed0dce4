/*
 * Turns app events into protocol lines from ProtocolGenerator and appends each line to QAVLog. It
 * then passes the same event to every hook in TriggerHook. start writes a NEW start line and
 * notifies no hooks. restart writes a RECOVER start line and pause writes a SWITCH end line before
 * their hooks run.
 */
package com.lantalio.qav.trigger;

import android.content.Context;
import android.view.View;

import com.lantalio.qav.protocol.ProcessedText;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

/**
 * App events: start, trips to the background and back, page load times and page text snapshots.
 */
public class EventTrigger extends QTrigger {

    EventTrigger(Context context) {
        super(context);
    }

    public void start() {
        write(ProtocolGenerator.getInstance().start(ProtocolGenerator.StartType.NEW));
    }

    public void restart() {
        write(ProtocolGenerator.getInstance().start(ProtocolGenerator.StartType.RECOVER));
        // Hooks run after the line is written, on the caller's thread, in list order.
        for (IEventTrigger hook : TriggerHook.mEventTriggerHooks) {
            hook.restart();
        }
    }

    public void pause() {
        write(ProtocolGenerator.getInstance().end(ProtocolGenerator.EndType.SWITCH));
        for (IEventTrigger hook : TriggerHook.mEventTriggerHooks) {
            hook.pause();
        }
    }

    public void pageLoadDuration(View view, Long duration) {
        write(ProtocolGenerator.getInstance().pageLoadDuration(view, duration));
        for (IEventTrigger hook : TriggerHook.mEventTriggerHooks) {
            hook.pageLoadDuration(view, duration);
        }
    }

    public void textSnapshot(String pageId, @ProcessedText String text) {
        String log = ProtocolGenerator.getInstance().textSnapshot(pageId, text);
        // A null line from textSnapshot means nothing is written and no hook is told.
        if (log != null) {
            write(log);
            for (IEventTrigger hook : TriggerHook.mEventTriggerHooks) {
                hook.textSnapshot(pageId, text);
            }
        }
    }

    private void write(String log) {
        QAVLog.getInstance(mContext).writeLog(log);
    }

    public interface IEventTrigger {
        void restart();

        void pause();

        void pageLoadDuration(View view, Long duration);

        void textSnapshot(String pageId, @ProcessedText String text);
    }
}
