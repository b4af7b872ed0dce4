// Stand-in for the host app's part in the React Native SDK: its identity values (IEnv) and its ReactSdk.init call.
package com.lantalio.host;

import android.app.Application;

import com.lantalio.qav.AtomReactPackage;
import com.lantalio.react.ReactSdk;
import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.IEnv;
import com.vallalia.flight.csugc.reactnative.qrn.YRNCookieManagerHandlerImpl;

/**
 * Initialises the React Native SDK as a host app does: its environment, the logging SDK's package
 * (module "QAV"), the cookie handler, its WeChat app id, and offline package update requests on
 * (no network tips).
 */
public final class ReactHost {

    /** The scheme of the host's deep links, as the manifest's QRNSchemeController filter. */
    public static final String SCHEME = "qavpm";

    private ReactHost() {
    }

    public static IEnv env(final EnvType type) {
        return new IEnv() {
            public String getPid() { return "10010"; }
            public String getVid() { return "60001001"; }
            public String getUid() { return "host-user"; }
            public String getGid() { return "host-gid"; }
            public String getCid() { return "C1000"; }
            public String getMac() { return "02:00:00:00:00:00"; }
            public String getSid() { return "host-session"; }
            public String getScheme() { return SCHEME; }
            public EnvType getType() { return type; }
        };
    }

    public static QRNConfigure.Builder configure(Application app, EnvType type) {
        return QRNConfigure.newBuilder()
                .env(env(type))
                .showNetTips(false)
                .addGlobalReactPackage(new AtomReactPackage())
                .cookieManagerHandler(new YRNCookieManagerHandlerImpl(app))
                .appIdWechat("wx0000000000000000");
    }

    public static void init(Application app, EnvType type) {
        ReactSdk.init(app, configure(app, type).build());
    }
}
