/*
 * Hides each child of its first child whose frame lies outside the visible window, without
 * removing it, and rechecks after every scroll change and whenever the clipping flag is set.
 */
package com.lantalio.react.views.scroll;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The React view of QScrollableView: positioned by JS through scrollTo; with clipped subviews
 * removed, children outside the visible area are hidden.
 */
public class QReactScrollableView extends QScrollableView {

    private boolean mRemoveClippedSubviews;

    public QReactScrollableView(ThemedReactContext context) {
        super(context);
    }

    public void setRemoveClippedSubviews(boolean removeClippedSubviews) {
        mRemoveClippedSubviews = removeClippedSubviews;
        updateClipping();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateClipping();
    }

    private void updateClipping() {
        // Does nothing unless the first child is a ViewGroup, since only the children of that
        // container are checked.
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) getChildAt(0);
        // The visible window in scroll coordinates: the scroll offset plus this view's own size.
        Rect visible = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            boolean show = !mRemoveClippedSubviews
                    || Rect.intersects(visible, new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
            // INVISIBLE keeps each child's layout space; with the flag off, every child is made
            // visible again.
            child.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
