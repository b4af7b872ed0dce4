/*
 * Supplies string identifiers, a scheme and the EnvType to QGlobalEnv, which forwards every query
 * to it.
 */
package com.lantalio.react.env;

public interface IEnv {
    String getPid();

    String getVid();

    String getUid();

    String getGid();

    String getCid();

    String getMac();

    String getSid();

    String getScheme();

    EnvType getType();

}
