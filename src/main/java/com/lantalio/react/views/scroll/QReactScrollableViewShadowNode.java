/*
 * Keeps the latest scroll position and sticky header indices received as React props. On each
 * collection of extra updates, it bundles both into a QReactScrollableViewUpdate queued under this
 * node's React tag. The view manager's updateExtraData reads that update. Every update therefore
 * carries both values, even when only one of them changed.
 */
package com.lantalio.react.views.scroll;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.facebook.react.uimanager.annotations.ReactProp;

public class QReactScrollableViewShadowNode extends LayoutShadowNode {

    /**
     * Always holds numeric "x" and "y" entries in DIP; the manager converts them to pixels.
     */
    private WritableMap mScrollPosition = Arguments.createMap();
    private ReadableArray mHeaderIndices = Arguments.createArray();

    {
        // Every update carries a position, so a view given only sticky headers starts at the top.
        mScrollPosition.putDouble("x", 0);
        mScrollPosition.putDouble("y", 0);
    }

    @ReactProp(name = QReactScrollableViewManager.PROP_SCROLL_POSITION)
    public void setScrollPosition(ReadableMap position) {
        // A null position fails this assertion with its message before any state changes.
        Assertions.assertNotNull(position, "ScrollableView setScrollPosition 接收到的参数是null， 联系 QRN 开发团队解决");

        // make sure the field is always non null.
        if (mScrollPosition == null) {
            mScrollPosition = Arguments.createMap();
        }
        boolean isShouldSet = false;
        boolean xEmpty = false;
        boolean yEmpty = false;

        // The flag is set only when the key exists and holds a Number; strings or nulls count as
        // absent.
        if (position.hasKey("x") && position.getType("x") == ReadableType.Number) {
            xEmpty = true;
            isShouldSet = true;
        }
        if (position.hasKey("y") && position.getType("y") == ReadableType.Number) {
            yEmpty = true;
            isShouldSet = true;
        }

        // If neither coordinate is numeric, the previous position is kept and no update is
        // flagged.
        if (!isShouldSet) {
            return; // 如果参数类型不对，就直接return
        }

        if (xEmpty) {
            double x = position.getDouble("x");
            mScrollPosition.putDouble("x", x);
        } else {
            // When only one coordinate is numeric, the other resets to 0: {x: 5, y: "a"} stores x
            // = 5, y = 0.
            mScrollPosition.putDouble("x", 0);
        }

        if (yEmpty) {
            double y = position.getDouble("y");
            mScrollPosition.putDouble("y", y);
        } else {
            mScrollPosition.putDouble("y", 0);
        }

        // Marks the node updated so that onCollectExtraUpdates sends the new position.
        markUpdated();
    }

    @ReactProp(name = QReactScrollableViewManager.PROP_STICKY_HEADER_INDICES)
    public void setStickyHeaderIndices(ReadableArray heads) {
        // Null clears the headers by storing an empty array, which the manager turns into an empty
        // int[].
        mHeaderIndices = heads != null ? heads : Arguments.createArray();
        markUpdated();
    }

    @Override
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        super.onCollectExtraUpdates(uiViewOperationQueue);
        QReactScrollableViewUpdate update = new QReactScrollableViewUpdate(mScrollPosition, mHeaderIndices);
        uiViewOperationQueue.enqueueUpdateExtraData(getReactTag(), update);
    }
}
