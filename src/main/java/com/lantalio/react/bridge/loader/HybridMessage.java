/*
 * Derives a platform-specific id by appending "_android" to a hybrid id.
 */
package com.lantalio.react.bridge.loader;

public class HybridMessage {

    public static String getAdrHybridId(String hybridId) {
        return hybridId + "_android";
    }
}
