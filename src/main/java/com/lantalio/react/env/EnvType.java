package com.lantalio.react.env;

/**
 * Environment a hybrid id loads its bundles from: the local packager, the beta server or release.
 */
public enum EnvType {
    DEV, BETA, RELEASE
}
