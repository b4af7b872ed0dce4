// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.yoga;

/**
 * A node of the layout tree.
 */
public interface YogaNodeAPI {
}
