/*
 * A QTrigger with only its context and an IDialogTrigger interface that declares no methods.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

public class DialogTrigger extends QTrigger {

    DialogTrigger(Context context) {
        super(context);
    }

    public interface IDialogTrigger {
    }
}
