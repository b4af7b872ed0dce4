/*
 * Base for bridge replies: it logs toString through Timber or serializes all fields to JSON with
 * Gson.
 */
package com.lantalio.qavpm.bridge.module;

import com.google.gson.Gson;
import com.lantalio.qavpm.logger.Timber;

public abstract class BridgeData {


    public void dump() {
        Timber.d("dump (%s)message [%s]", getClass().getSimpleName(), toString());
    }

    public String dumpWithJson() {
        return new Gson().toJson(this);
    }
}
