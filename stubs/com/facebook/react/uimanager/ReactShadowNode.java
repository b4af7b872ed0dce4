// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.yoga.YogaMeasureFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's record of one view of the page: its tag, props and children. No layout is
 * computed; native views keep their own.
 */
public class ReactShadowNode {
    private int mReactTag;
    private ThemedReactContext mThemedContext;
    private ReactShadowNode mParent;
    private final List<ReactShadowNode> mChildren = new ArrayList<>();
    private boolean mNodeUpdated = true;

    public final int getReactTag() {
        return mReactTag;
    }

    public void setReactTag(int reactTag) {
        mReactTag = reactTag;
    }

    public final ThemedReactContext getThemedContext() {
        return mThemedContext;
    }

    public void setThemedContext(ThemedReactContext themedContext) {
        mThemedContext = themedContext;
    }

    /**
     * Every node gets a native view of its own, so none is virtual or layout-only.
     */
    public boolean isVirtual() {
        return false;
    }

    public boolean isLayoutOnly() {
        return false;
    }

    /**
     * No layout is computed, so no node is measured.
     */
    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    }

    public final void markUpdated() {
        mNodeUpdated = true;
    }

    public final boolean hasUpdates() {
        return mNodeUpdated;
    }

    public final void markUpdateSeen() {
        mNodeUpdated = false;
    }

    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
    }

    public final void updateProperties(ReadableMap props) {
        PropSetter.apply(this, null, props);
    }

    public final void addChildAt(ReactShadowNode child, int i) {
        child.mParent = this;
        mChildren.add(i, child);
    }

    public final void removeAllChildren() {
        for (ReactShadowNode child : mChildren) {
            child.mParent = null;
        }
        mChildren.clear();
    }

    public final int getChildCount() {
        return mChildren.size();
    }

    public final ReactShadowNode getChildAt(int i) {
        return mChildren.get(i);
    }

    public final ReactShadowNode getParent() {
        return mParent;
    }
}
