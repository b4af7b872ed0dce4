// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.module.model;

/**
 * Describes a package's modules without building them.
 */
public interface ReactModuleInfoProvider {
}
