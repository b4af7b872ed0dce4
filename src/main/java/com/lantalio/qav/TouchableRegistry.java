/*
 * Lets native code call getCurrentTouchable in JavaScript with a view tag.
 */
package com.lantalio.qav;

import com.facebook.react.bridge.JavaScriptModule;

public interface TouchableRegistry extends JavaScriptModule {
    void getCurrentTouchable(int tag);
}
