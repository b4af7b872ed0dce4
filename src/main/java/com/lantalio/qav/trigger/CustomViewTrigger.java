/*
 * A QTrigger with no behavior of its own, constructed only within this package.
 */
package com.lantalio.qav.trigger;

import android.content.Context;

public class CustomViewTrigger extends QTrigger {

    CustomViewTrigger(Context context) {
        super(context);
    }
}
