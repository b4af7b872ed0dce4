/*
 * A trigger that holds a context and declares an empty hook interface.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

public class H5Trigger extends QTrigger {

    H5Trigger(Context context) {
        super(context);
    }

    public interface IH5Trigger {
    }
}
