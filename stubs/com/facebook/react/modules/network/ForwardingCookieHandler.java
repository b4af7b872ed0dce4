// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.modules.network;

/**
 * The cookie handler of a page's HTTP requests, as a host's patch may give it.
 */
public class ForwardingCookieHandler {
}
