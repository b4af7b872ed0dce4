/*
 * Holds the Application and sets up the React runtime: init stores the configure in QRNRuntime,
 * initialises ReactInit for the configured environment, then registers QMainReactPackage as a
 * global package. getApplication returns null until init has run.
 */
package com.lantalio.react;

import android.app.Application;

import com.lantalio.react.base.QMainReactPackage;
import com.lantalio.react.base.QRNConfigure;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.base.ReactInit;

public class ReactSdk {


    /**
     * 当前只是YRN 的版本标识
     */
    public static final String VERSION = "v2.6.0";

    private static Application application = null;

    public static Application getApplication(){
        return application;
    }

    /**
     * 初始化Qunar-YRN管理
     */
    public static void init(Application application, QRNConfigure configure){
        ReactSdk.application = application;
        QRNRuntime.getInstance().setQRNConfigure(configure);
        ReactInit.getInstance().init(application, configure.getEnv());
        //自动注册默认配置
        configure.registerGlobalReactPackage(new QMainReactPackage());
    }

}
