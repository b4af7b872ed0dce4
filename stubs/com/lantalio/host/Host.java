// Stand-in for the host app that loads the overlay: its identity values and its SDK init (the QAV SDK; the React Native SDK's ReactSdk.init joins once that SDK compiles).
package com.lantalio.host;

import android.app.Application;

import com.lantalio.qav.QAVCaptureStarter;
import com.lantalio.qav.thirdparty.TPConfiguration;

public final class Host {

    public static final TPConfiguration.IIdsGenerator IDS = new TPConfiguration.IIdsGenerator() {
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
    }
}
