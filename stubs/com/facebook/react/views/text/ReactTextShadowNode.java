// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.views.text;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

/**
 * A text node: its own text plus that of its child text nodes.
 */
public class ReactTextShadowNode extends LayoutShadowNode {
    private @Nullable String mText;
    private final boolean mIsVirtual;

    public ReactTextShadowNode(boolean isVirtual) {
        mIsVirtual = isVirtual;
    }

    @ReactProp(name = "text")
    public void setText(@Nullable String text) {
        mText = text;
        markUpdated();
    }

    public String getText() {
        StringBuilder sb = new StringBuilder(mText == null ? "" : mText);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ReactTextShadowNode) {
                sb.append(((ReactTextShadowNode) getChildAt(i)).getText());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean isVirtual() {
        return mIsVirtual;
    }
}
