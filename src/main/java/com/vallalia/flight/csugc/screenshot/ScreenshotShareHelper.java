/*
 * Singleton that starts and stops ScreenshotDetector for an activity. While detection runs, each
 * completed screenshot is reported to JavaScript as a flight-csugc-screenshot device event, sent
 * only when JPushModule holds a React application context. Errors are only logged. destroy passes
 * the activity back to the detector to end detection.
 */
package com.vallalia.flight.csugc.screenshot;

import android.app.Activity;

import cn.jpush.reactnativejpush.JPushModule;
import cn.jpush.reactnativejpush.Logger;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ScreenshotShareHelper {
    private ScreenshotDetector detector = null;
    private static ScreenshotShareHelper screenshotShareHelper = null;

    private ScreenshotShareHelper() {
        detector = ScreenshotDetector.getInstance();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the inner
     * check keeps two threads from both creating one.
     */
    public static ScreenshotShareHelper getInstance() {
        if (screenshotShareHelper == null) {
            synchronized (ScreenshotShareHelper.class) {
                if (screenshotShareHelper == null) {
                    screenshotShareHelper = new ScreenshotShareHelper();
                }
            }
        }
        return screenshotShareHelper;
    }

    public void share(Activity activity) {
        Logger.d("ScreenshotDetector", "---------------截屏START监听----------");
        detector.start(activity, new ScreenshotDetector.ScreenshotCallback() {

            @Override
            public void onCompleted(final String realPath) {
                // The emitted payload is a fixed string, and realPath is only logged.
                if (JPushModule.mRAC != null) {
                    JPushModule.mRAC.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("flight-csugc-screenshot", "退出后台");

                    Logger.i("ScreenshotDetector", realPath);
                }

            }

            @Override
            public void onError(final Throwable t) {
                Logger.i("ScreenshotDetector", "Error");
            }
        });

    }

    public void destroy(Activity activity) {
        if (detector != null) {
            detector.destroy(activity);
            Logger.d("ScreenshotDetector", "-----------截屏END监听----------");
        }

    }
}
