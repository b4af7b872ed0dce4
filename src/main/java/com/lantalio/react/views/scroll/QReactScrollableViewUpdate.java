package com.lantalio.react.views.scroll;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

/**
 * What the shadow node hands its view: the scroll position {x, y} and the sticky header indices.
 */
public class QReactScrollableViewUpdate {

    private final ReadableMap mScrollPosition;
    private final ReadableArray mHeaderIndices;

    public QReactScrollableViewUpdate(ReadableMap scrollPosition, ReadableArray headerIndices) {
        mScrollPosition = scrollPosition;
        mHeaderIndices = headerIndices;
    }

    public ReadableMap getScrollPosition() {
        return mScrollPosition;
    }

    public ReadableArray getHeaderIndices() {
        return mHeaderIndices;
    }
}
