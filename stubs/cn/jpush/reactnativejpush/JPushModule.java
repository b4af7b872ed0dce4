// Stand-in for the JPush React Native module (jpush-react-native): only its context of the running page, which the host sets once the page's script has loaded.
package cn.jpush.reactnativejpush;

import com.facebook.react.bridge.ReactApplicationContext;

public class JPushModule {
    public static ReactApplicationContext mRAC;
}
