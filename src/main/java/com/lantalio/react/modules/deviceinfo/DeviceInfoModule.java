/*
 * Exposes device and app environment details to JavaScript as "QRCTDeviceInfo", both as constants
 * read when the module's constants are requested and through a getInfo callback. Both paths fill
 * the same keys from the global environment singleton, the SDK version and android.os.Build, and
 * derive a release type from the environment flags. getInfo also adds a qpInfo map read from the
 * hybrid package manifest for the current hybrid id.
 */
package com.lantalio.react.modules.deviceinfo;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.react.ReactSdk;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.utils.ArgumentsExtend;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoModule extends ReactContextBaseJavaModule {

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "QRCTDeviceInfo";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("pid", QGlobalEnv.getInstance().getPid());
        constants.put("vid", QGlobalEnv.getInstance().getVid());
        constants.put("platform", "android");
        constants.put("isAndroid", true);
        constants.put("isIOS", false);
        constants.put("scheme", QGlobalEnv.getInstance().getScheme());
        constants.put("qrn_version", ReactSdk.VERSION);
        constants.put("manufacturer", Build.MANUFACTURER);
        constants.put("model", Build.MODEL);
        constants.put("osVersion", Build.VERSION.SDK_INT);
        constants.put("uid", QGlobalEnv.getInstance().getUid());
        constants.put("gid", QGlobalEnv.getInstance().getGid());
        constants.put("cid", QGlobalEnv.getInstance().getCid());
        constants.put("mac", QGlobalEnv.getInstance().getMac());
        constants.put("sid", QGlobalEnv.getInstance().getSid());
        // Flags are checked in the order release, beta, dev, so the first true flag wins; if none
        // is set the type stays "release". For example, beta and dev both true gives "beta".
        String type = "release";
        if (QGlobalEnv.getInstance().isRelease()) {
            type = "release";
        } else if (QGlobalEnv.getInstance().isBeta()) {
            type = "beta";
        } else if (QGlobalEnv.getInstance().isDev()) {
            type = "dev";
        }
        constants.put("releaseType", type);
        return constants;
    }

    @ReactMethod
    public void getInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        map.putString("pid", QGlobalEnv.getInstance().getPid());
        map.putString("vid", QGlobalEnv.getInstance().getVid());
        map.putString("platform", "android");
        map.putBoolean("isAndroid", true);
        map.putBoolean("isIOS", false);
        map.putString("scheme", QGlobalEnv.getInstance().getScheme());
        map.putString("qrn_version", ReactSdk.VERSION);
        map.putString("manufacturer", Build.MANUFACTURER);
        map.putString("model", Build.MODEL);
        map.putInt("osVersion", Build.VERSION.SDK_INT);
        map.putString("uid", QGlobalEnv.getInstance().getUid());
        map.putString("gid", QGlobalEnv.getInstance().getGid());
        map.putString("cid", QGlobalEnv.getInstance().getCid());
        map.putString("mac", QGlobalEnv.getInstance().getMac());
        map.putString("sid", QGlobalEnv.getInstance().getSid());
        String type = "release";
        if (QGlobalEnv.getInstance().isRelease()) {
            type = "release";
        } else if (QGlobalEnv.getInstance().isBeta()) {
            type = "beta";
        } else if (QGlobalEnv.getInstance().isDev()) {
            type = "dev";
        }
        map.putString("releaseType", type);
    
        // Starts as an empty map so qpInfo is still sent when no hybrid info is found or the
        // lookup throws.
        WritableMap qp = Arguments.createMap();
        try {
            QRNInfo qrnInfo = getReactApplicationContext().getYCore().getExt(QRNInfo.class);
            String hybridId = qrnInfo.hybridIdConf.hybridId;
            // The package is looked up under the hybrid id with an "_android" suffix, so id "abc"
            // becomes "abc_android".
            HybridInfo hybridInfo = HybridManager.getInstance().getHybridInfoById(hybridId + "_android");
            if (null != hybridInfo) {
                JSONObject qpObj = hybridInfo.getManifestJsonExclusiveFiles();
                qp = ArgumentsExtend.fromJsonToMap(qpObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.putMap("qpInfo", qp);
        callback.invoke(map);
    }
}
