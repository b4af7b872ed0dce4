// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.views.text;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

/**
 * A text node and its text.
 */
public class ReactTextShadowNode extends LayoutShadowNode {
    private @Nullable String mText;

    @ReactProp(name = "text")
    public void setText(@Nullable String text) {
        mText = text;
    }

    public String getText() {
        return mText == null ? "" : mText;
    }
}
