/*
 * Lets native code call getCurrentTouchable on the JavaScript side with a tag.
 */
package com.lantalio.react.init;

import com.facebook.react.bridge.JavaScriptModule;

public interface TouchableRegistry extends JavaScriptModule {
    void getCurrentTouchable(int tag);
}
