/*
 * Returns an activity's stack name, using its own IStackName value when it implements one, else
 * its class name, and null for null.
 */
package com.lantalio.core.basectx.activity;

import android.app.Activity;

import com.lantalio.core.basectx.IStackName;

public class Util {
    public static String getInStackName(final Activity activity){
        if (activity == null) {
            return null;
        }
        return activity instanceof IStackName ? ((IStackName)activity).getInStackName() : activity.getClass().getName() ;
    }
}
