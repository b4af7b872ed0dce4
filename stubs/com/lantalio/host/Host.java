// Stand-in for the host app that loads this code: its identity values and its SDK init (the QAV SDK, and ReactSdk.init with the packages it registers).
package com.lantalio.host;

import android.app.Application;

import com.lantalio.qav.AtomReactPackage;
import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.thirdparty.TPConfiguration;
import com.lantalio.react.ReactSdk;
import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.IEnv;
import com.vallalia.flight.csugc.reactnative.qrn.YRNCookieManagerHandlerImpl;

public final class Host {

    /** The scheme of the host's deep links, as the manifest's QRNSchemeController filter. */
    private static final String SCHEME = "qavpm";

    private static final TPConfiguration.IIdsGenerator IDS = new TPConfiguration.IIdsGenerator() {
        public String pid() { return "10010"; }
        public String vid() { return "60001115"; }
        public String vname() { return "6.0.1"; }
        public String cid() { return "C9999"; }
        public String uid() { return "host-user"; }
        public String model() { return android.os.Build.MODEL; }
        public String osVersion() { return android.os.Build.VERSION.RELEASE; }
        public String pkg() { return "com.lantalio.qavpm"; }
        public String ma() { return ""; }
        public String adid() { return "host-adid"; }
        public String nt() { return "wifi"; }
        public String mno() { return ""; }
        public String tsv() { return "1"; }
        public String ke() { return ""; }
        public String catom() { return "1"; }
    };

    private Host() {
    }

    /**
     * What the host does at its start, before the user opens a page.
     */
    public static void start(Application application) {
        QAVCaptureStarter.start(application, IDS, true);
        init(application, EnvType.RELEASE);
    }

    public static IEnv env(final EnvType type) {
        return new IEnv() {
            public String getPid() { return IDS.pid(); }
            public String getVid() { return IDS.vid(); }
            public String getUid() { return IDS.uid(); }
            public String getGid() { return "host-gid"; }
            public String getCid() { return IDS.cid(); }
            public String getMac() { return "02:00:00:00:00:00"; }
            public String getSid() { return "host-session"; }
            public String getScheme() { return SCHEME; }
            public EnvType getType() { return type; }
        };
    }

    /**
     * The React Native SDK's configuration: the logging SDK's package (module "QAV"), the cookie
     * handler, the WeChat app id, offline package update requests on (no network tips).
     */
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
