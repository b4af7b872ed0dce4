/*
 * Holds the server base addresses, the preferences file name, and the keys under which the token,
 * rtx id and chosen host are saved.
 */
package com.lantalio.qavpm.core;

public class Constants {

    public static final String HOST_LOGIN = "https://smsauth.example/";
    public static final String HOST_QAVABETA = "http://platforma.beta.example/";
    public static final String HOST_QAVBETA = "http://platformb.beta.example/";
    public static final String HOST_QAVRELEASE = "http://release.example/";

    public static final String SDK_NAME = "QAV_PM";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_RTXID = "rtx_id";
    public static final String KEY_HOSTQAV = "host_qav";

}
