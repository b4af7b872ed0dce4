/*
 * Records a native page jump in three steps: it sets the current page id, writes a page-to line to
 * the QAV log, then passes the same four values to each registered IPageTrigger hook.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.protocol.BossID;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

/**
 * Native page jumps; the page jumped to becomes the current page id of later records.
 */
public class PageTrigger extends QTrigger {

    PageTrigger(Context context) {
        super(context);
    }

    public void activityTo(String fromPage, String toPage, String fromPageId, String toPageId) {
        BossID.setPageId(toPageId);
        QAVLog.getInstance(mContext).writeLog(ProtocolGenerator.getInstance().pageTo(ProtocolGenerator.Type.Native,
                fromPage, toPage, fromPageId, toPageId));
        // Hooks run after the write, and they run even when the generator yields an empty line,
        // which writeLog skips.
        for (IPageTrigger hook : TriggerHook.mPageTriggerHooks) {
            hook.activityTo(fromPage, toPage, fromPageId, toPageId);
        }
    }

    public interface IPageTrigger {
        void activityTo(String fromPage, String toPage, String fromPageId, String toPageId);
    }
}
