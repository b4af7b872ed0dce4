/*
 * A QTrigger with no behavior of its own, constructed only within this package.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

public class ChannelTrigger extends QTrigger {

    ChannelTrigger(Context context) {
        super(context);
    }
}
