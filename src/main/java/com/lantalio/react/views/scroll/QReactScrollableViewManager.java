/*
 * Registers the native scrollable view under the React class name "RCTScrollableView" and pairs it
 * with a custom shadow node that gathers the scroll position and sticky header indices. The shadow
 * node sends both values as one extra-data object, and updateExtraData applies them to the view:
 * it scrolls first and then sets the header indices. The removeClippedSubviews prop goes straight
 * to the view, and child add and remove calls use the base ViewGroupManager behaviour.
 */
package com.lantalio.react.views.scroll;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.lantalio.react.utils.AssertUtil;

public class QReactScrollableViewManager extends ViewGroupManager<QReactScrollableView> {
    private static final String REACT_CLASS = "RCTScrollableView";
    public static final String PROP_SCROLL_POSITION = "scrollPosition";
    public static final String PROP_STICKY_HEADER_INDICES = "stickyHeaderIndices";

    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        // Makes React create QReactScrollableViewShadowNode for this view, so its extra updates
        // reach updateExtraData.
        return QReactScrollableViewShadowNode.class;
    }

    @Override
    public QReactScrollableView createViewInstance(ThemedReactContext reactContext) {
        return new QReactScrollableView(reactContext);
    }

    @Override
    public QReactScrollableViewShadowNode createShadowNodeInstance() {
        return new QReactScrollableViewShadowNode();
    }

    @ReactProp(name = "removeClippedSubviews")
    public void setRemoveClippedSubviews(QReactScrollableView view, boolean removeClippedSubviews) {
        view.setRemoveClippedSubviews(removeClippedSubviews);
    }

    @Override
    public void addView(QReactScrollableView parent, View child, int index) {
        super.addView(parent, child, index);
    }

    @Override
    public void removeViewAt(QReactScrollableView parent, int index) {
        super.removeViewAt(parent, index);
    }

    @Override
    public void removeAllViews(QReactScrollableView parent) {
        super.removeAllViews(parent);
    }

    /**
     * Scrolls the view to the given position, converting from DIP to pixels and rounding.
     *
     * @param scrollView scrollView to scroll
     * @param x          x position to scroll to
     * @param y          y position to scroll to
     */
    public void scrollTo(
            QReactScrollableView scrollView,
            double x,
            double y) {
        float yf = PixelUtil.toPixelFromDIP(y);
        float xf = PixelUtil.toPixelFromDIP(x);
        // Adding 0.5 before the int cast rounds half up for non-negative values: 3.5 DIP at
        // density 3 gives 10.5 px, which becomes 11. Negative values are truncated toward zero
        // instead.
        scrollView.scrollTo((int) (xf + .5F), (int) (yf + .5F));
    }

    /**
     * A null array becomes an empty one, so the view gets an empty int[] and its header indices
     * are cleared rather than left unchanged. Each entry is copied out with getInt into a plain
     * array.
     */
    public void setStickyHeaderIndices(QReactScrollableView view, ReadableArray value) {
        if (value == null) {
            value = Arguments.createArray();
        }

        int[] heads = new int[value.size()];
        for (int i = 0; i < value.size(); i++) {
            heads[i] = value.getInt(i);
        }
        view.setHeads(heads);
    }

    @Override
    public void updateExtraData(QReactScrollableView root, Object extraData) {
        // extraData must be the update object the shadow node enqueued; anything else fails the
        // cast on the next line.
        AssertUtil.assertNotNull(extraData);
        QReactScrollableViewUpdate update = (QReactScrollableViewUpdate) extraData;
        AssertUtil.assertNotNull(update.getScrollPosition());

        // The position needs both "x" and "y"; the shadow node fills both in its initializer and
        // in every accepted setScrollPosition call.
        AssertUtil.assertCondition(update.getScrollPosition().hasKey("x") && update.getScrollPosition().hasKey("y") ,"Scrollable view updateExtraData 接受参数错误 请联系 QRN 开发团队");

        scrollTo(root, update.getScrollPosition().getDouble("x"), update.getScrollPosition().getDouble("y"));

        // Headers are applied after the scroll, in the same update.
        setStickyHeaderIndices(root, update.getHeaderIndices());
    }
}
