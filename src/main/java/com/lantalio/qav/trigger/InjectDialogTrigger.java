/*
 * A trigger that only passes its context to QTrigger and adds nothing.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

public class InjectDialogTrigger extends QTrigger {

    InjectDialogTrigger(Context context) {
        super(context);
    }
}
