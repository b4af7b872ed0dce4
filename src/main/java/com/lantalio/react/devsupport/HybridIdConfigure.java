/*
 * Holds one hybrid id's bundle-loading settings as public fields: server host and port, branch,
 * module and view names, initial props, debug flags and environment type.
 * ReactSharedPreferenceUtil stores and reads these objects as JSON. Two configurations are equal
 * when their hybridId strings match, whatever their other fields hold.
 */
package com.lantalio.react.devsupport;

import com.facebook.react.ReactInstanceManager;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.QGlobalEnv;
import com.cyvabex.core.base.YCore;

import java.io.Serializable;

public class HybridIdConfigure implements Serializable {
    public String hybridId = "";
    public String host = "192.168.2.1";
    public String port = "8081";
    public String betaGitBranch = "";
    public String moduleName = "";
    public String viewName = "";
    public String initProps = "";
    public boolean debugInChrome = false;
    public boolean debugMode = false;
    public boolean minify = false;
    public EnvType envType = EnvType.RELEASE;
    public HybridIdConfigure(){}

    /**
     * Takes the environment type from the global environment instead of the RELEASE default.
     */
    public HybridIdConfigure(String hybridId){
        this.hybridId = hybridId;
        envType = QGlobalEnv.getInstance().getEnvType();
    }

    /**
     * Returns the hybridIdConf of the QRNInfo extension on the manager's YCore. It returns null
     * when the manager is null, has no current React context, has no YCore, or has no QRNInfo.
     */
    public static HybridIdConfigure getFromManager(ReactInstanceManager manager) {
        HybridIdConfigure hybridIdConfigure = null;
        if (manager != null
                && manager.getCurrentReactContext() != null
                && manager.hasYCore()) {
            YCore yCore = manager.getYCore();
            QRNInfo qrnInfo = yCore.getExt(QRNInfo.class);
            if (qrnInfo != null) {
                hybridIdConfigure = qrnInfo.hybridIdConf;
            }
        }
        return hybridIdConfigure;
    }

    @Override
    public boolean equals(Object hybridIdConf)
    {
        if(hybridIdConf != null && hybridIdConf instanceof HybridIdConfigure)
        {
            // A null hybridId never matches, not even another configuration whose id is also null.
            return this.hybridId != null && this.hybridId.equals(((HybridIdConfigure)hybridIdConf).hybridId);
        }else
        {
            return false;
        }
    }
}
