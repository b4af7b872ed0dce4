/*
 * An interface that QAVModule calls through a proxy made by DynamicProxyFactory; the annotations
 * name the target class and mark the method that provides the target object from a Context.
 */
package com.lantalio.qav;

import android.content.Context;

import com.lantalio.react.dynamicproxy.DPTargetObjectGetFrom;
import com.lantalio.react.dynamicproxy.DynamicProxySupport;

import java.util.List;

@DynamicProxySupport(targetClass = "com.lantalio.qav.trigger.ReactNativeTrigger")
public interface QTrigger {
    @DPTargetObjectGetFrom
    Object newReactNativeTrigger(Context context);

    void onViewAction(String type, String position, String id, String xpath, String customKey, List<String> texts);

    void set(String page, String message);

    void pageTo(String from, String to);

    void textSnapshot(String pageId, List<String> contents);
}
