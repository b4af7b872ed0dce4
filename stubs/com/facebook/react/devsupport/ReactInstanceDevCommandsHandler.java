// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.devsupport;

/**
 * What the dev support manager asks of the instance manager.
 */
public interface ReactInstanceDevCommandsHandler {
}
