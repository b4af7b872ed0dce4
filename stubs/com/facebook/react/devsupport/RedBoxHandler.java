// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.devsupport;

/**
 * Reports the errors the dev support manager shows.
 */
public interface RedBoxHandler {
}
