// Stand-in for the JPush React Native module's Logger: writes to the Android log.
package cn.jpush.reactnativejpush;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
