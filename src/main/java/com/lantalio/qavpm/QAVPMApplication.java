/*
 * On creation, stores itself in a static field and starts the visualization module in the Spider
 * environment. The configuration reads vid, cid and pid from GlobalEnvBridge, returns a single
 * flavor and reports debug as on. It also lazily creates one shared AndroidExtension from
 * ContextHolder's application. Class loading is answered with the loader that loaded this class.
 */
package com.lantalio.qavpm;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qavpm.bridge.spider.GlobalEnvBridge;
import com.lantalio.qavpm.flavor.IFlavor;
import com.lantalio.qavpm.flavor.QunarSpiderFlavor;
import com.lantalio.qavpm.view.AndroidExtension;

import java.util.ArrayList;
import java.util.List;

public class QAVPMApplication extends QApplication {
    private static QAVPMApplication application;
    private static AndroidExtension mExtension;

    @Override
    public void onCreate() {
        super.onCreate();
        QAVPMApplication.application = this;
        Timber.d("QAV-PM-INIT!!!!!");

        // Falls back to this application when QApplication has no context yet.
        Context ctx = QApplication.getContext();
        if (ctx == null) {
            ctx = this;
        }
        VisualizationStarter.startWithConfiguration(new VisualizationStarter.EasyConfiguration(ctx) {
            @Override
            public String vid() {
                // Each call reads the current value from GlobalEnvBridge rather than one captured
                // when the configuration was made.
                return GlobalEnvBridge.getInstance().getVid();
            }
            @Override
            public String cid() {
                return GlobalEnvBridge.getInstance().getCid();
            }
            @Override
            public String pid() {
                return GlobalEnvBridge.getInstance().getPid();
            }
            @Override
            public List<IFlavor> getFlavors() {
                // A new list with one flavor is built on every call.
                List<IFlavor> flavors = new ArrayList<IFlavor>();
                flavors.add(new QunarSpiderFlavor());
                return flavors;
            }
            @Override
            public boolean isDebug() {
                return true;
            }
        }).setEnvironment(VisualizationStarter.Environment.Spider);
        Timber.d("QAV-PM-START!!!!!");
    }

    public static void active() {
    }

    /**
     * Synchronized so concurrent first calls create only one extension; ContextHolder must already
     * hold a context, or getApplication throws NullPointerException.
     */
    public synchronized static AndroidExtension getExtension() {
        if (mExtension == null)
            mExtension = new AndroidExtension(ContextHolder.getApplication());

        return mExtension;
    }

    public static QAVPMApplication getOwnerApplication() {
        return application;
    }

    @Override
    public ClassLoader getClassLoader() {
        // Returns this class's own loader in place of the inherited result.
        return QAVPMApplication.class.getClassLoader();
    }
}
