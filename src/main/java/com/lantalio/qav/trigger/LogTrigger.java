/*
 * Writes a key/value pair to the QAV log as one protocol line; unlike the page and view triggers,
 * it calls no hooks.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.uelog.QAVLog;

/**
 * Key/value records.
 */
public class LogTrigger extends QTrigger {

    LogTrigger(Context context) {
        super(context);
    }

    public void log(String key, String value) {
        QAVLog.getInstance(mContext).writeLog(ProtocolGenerator.getInstance().set(key, value));
    }
}
