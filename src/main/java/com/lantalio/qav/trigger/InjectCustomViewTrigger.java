/*
 * A trigger that only passes its context to QTrigger and adds nothing.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

public class InjectCustomViewTrigger extends QTrigger {

    InjectCustomViewTrigger(Context context) {
        super(context);
    }
}
