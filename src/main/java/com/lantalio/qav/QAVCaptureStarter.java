package com.lantalio.qav;

import android.app.Application;

import com.lantalio.qav.core.WatchMan;
import com.lantalio.qav.module.lifecycle.LifecycleCreator;
import com.lantalio.qav.thirdparty.TPConfiguration;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.uelog.DefaultSender;
import com.lantalio.qav.webview.WebManager;

/**
 * The host's init of the SDK: its ids, the debug flag, the uploader, the WebView bridge and the
 * page watcher. Call it once on the main thread.
 */
public class QAVCaptureStarter {

    private static boolean sInit = false;

    public static synchronized void start(Application application, TPConfiguration.IIdsGenerator ids, boolean debug) {
        if (sInit) {
            return;
        }
        TPConfiguration.getInstance(application).setIdsGenerator(ids);
        QAV.setDebug(debug);
        QAV qav = QAV.make(application);
        qav.setSender(new DefaultSender());
        WebManager.init();
        LifecycleCreator.getInstance(application).registerActivityLifecycleCallbacks(new WatchMan(qav.getMWorkHandler(), null));
        sInit = true;
        QTrigger.newAppEventTrigger(application).start();
    }

    public static boolean isInit() {
        return sInit;
    }
}
