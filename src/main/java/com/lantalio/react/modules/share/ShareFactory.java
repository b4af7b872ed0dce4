package com.lantalio.react.modules.share;

import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.base.QRNRuntime;

/**
 * The one Share of the app, with the WeChat app id of the configure, so that WeChat's later
 * answer reaches the callback of the share that asked.
 */
public class ShareFactory {

    private static Share sShare;

    public static synchronized Share getInstance() {
        if (sShare == null) {
            sShare = new Share();
        }
        QRNConfigure configure = QRNRuntime.getInstance().getQRNConfigure();
        if (configure != null) {
            sShare.setAppid(configure.getAppIdWechat());
        }
        return sShare;
    }
}
