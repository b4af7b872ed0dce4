/*
 * Declares a one-method interface whose annotation names a target class by its full name.
 */
package com.lantalio.react.proxy;

import com.lantalio.react.dynamicproxy.DynamicProxySupport;

/**
 * The target is a plain string, so the compiler does not check that the class exists.
 */
@DynamicProxySupport(targetClass = "com.lantalio.react.atom.modules.qav.StatisticsUtil")
public interface StatisticsProxy {

    void resourcesStatictics(String eventId, int currpage, String qConfigMD5, boolean useBundleV2);
}
