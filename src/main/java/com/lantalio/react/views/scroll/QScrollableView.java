package com.lantalio.react.views.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.MeasureSpecAssertions;
import com.cyvabex.core.log.Timber;

import java.util.Arrays;

public class QScrollableView extends FrameLayout {

    public static final int INVALID_POSITION = -1;

    private View mCurrentHeadView;
    private View mNextHeadView;
    private int[] mCurHeads;
    protected ViewGroup mDirectChildContainer = null;

    public QScrollableView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Timber.d("onMeasure");
        // Requires exact measure specs. The view takes the given size and does not measure its
        // children here.
        MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));

        // The first child becomes the container. It is replaced only while it is null or has no
        // children.
        initDirectChild();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the sticky header copy is painted over the content.
        super.dispatchDraw(canvas);
        refreshHeadView();
        if (shouldRedrawHeaderView()) {
            redrawHeaderView(canvas);
        }
    }

    // 重绘header view的操作主要分为以下几步：
    // 1、计算下一个 header 顶部相对 scrollY 的偏移量；偏移量在 0 和 header 高度之间时，用它作为可见高度，否则用 header 的高度
    // 2、将 canvas 沿 Y 轴移动到正确的位置
    // 3、通过 canvas.clipRect(0, 0, 测量宽度, header 高度)截取出 header 高度的区域
    // 4、在该位置绘制当前 HeaderView
    private void redrawHeaderView(Canvas canvas) {
        int headerViewHeight = mCurrentHeadView.getMeasuredHeight();
        int scrollY = getScrollY();

        int nextHeadTransOffsetWithScrollY = 0;
        if (mNextHeadView != null) {
            nextHeadTransOffsetWithScrollY = (mNextHeadView.getTop() - scrollY);
        }
        int clipHeight = headerViewHeight;
        // Offsets of 0 or less, or of at least the header height, leave the full height. Only a
        // next header overlapping the current one shortens it.
        if (nextHeadTransOffsetWithScrollY > 0 && nextHeadTransOffsetWithScrollY < headerViewHeight) {
            clipHeight = nextHeadTransOffsetWithScrollY;
        }

        canvas.save();
        // Shifts the header up by the overlap. Example: height 100, scrollY 500, next top 560
        // gives clipHeight 60. The translation is 460, so only the header's bottom 60 px show,
        // ending where the next header begins.
        canvas.translate(0, clipHeight - headerViewHeight + scrollY);
        canvas.clipRect(0, 0, mCurrentHeadView.getMeasuredWidth(), headerViewHeight);
        mCurrentHeadView.draw(canvas);
        canvas.restore();
    }

    // 是否需要重绘headerView
    private boolean shouldRedrawHeaderView() {
        // At scrollY 0 nothing is drawn, because the header is still in its normal place.
        return mCurrentHeadView != null && getScrollY() > 0;
    }

    private void initDirectChild() {
        if (mDirectChildContainer == null || mDirectChildContainer.getChildCount() <= 0) {
            mDirectChildContainer = (ViewGroup) getChildAt(0);
        }
    }

    public void setHeads(int[] heads) {
        // Sorts the caller's array in place. Head lookups depend on ascending order.
        Arrays.sort(heads);
        mCurHeads = heads;
        invalidate();
    }

    /**
     * Get the logical position of first visible view item at present time.
     * <p/>
     * To get the exact position on screen we have to compare surface coordinate with the View's
     * <code>bottom</code> property.
     *
     * @return The logical position of the first visible View item, or <code>INVALID_POSITION</code> if there is no such.
     */
    public int getFirstVisiblePosition() {
        if (mDirectChildContainer != null && mDirectChildContainer instanceof ViewGroup) {
            int childCount = mDirectChildContainer.getChildCount();
            for (int pos = 0; pos < childCount; pos++) {
                final View child = getChildByPosition(pos);
                if (null == child) {
                    Timber.w("getFirstVisiblePosition: null pos: %s", pos);
                } else {
                    // Returns the first child whose bottom lies below the current scroll top.
                    if (child.getBottom() - getScrollY() > 0) {
                        return pos;
                    }
                }
            }
            // no child is visible
            return INVALID_POSITION;
        }
        // Without a container, position 0 is reported rather than INVALID_POSITION.
        return 0;
    }

    /**
     * Get the logical position of current Header view
     *
     * @return The logical position of the current Header view
     */
    public int getHeadPosition(int firstVisiblePosition) {
        // The current header is the last index that is not above the first visible position.
        // Example: heads {0,5,9} with first visible 7 gives 5.
        if (mCurHeads == null || mCurHeads.length == 0 || mCurHeads[0] > firstVisiblePosition) {
            // 没有头部 head
            return INVALID_POSITION;
        }

        int pos = INVALID_POSITION;
        for (int head : mCurHeads) {
            if (head > firstVisiblePosition) {
                break;
            }
            pos = head;
        }
        return pos;
    }

    /**
     * Get the logical position of the next Header view
     *
     * @return The logical position of the next Header view
     */
    public int getNextHeadPosition(int currentHeadPosition) {
        if (mCurHeads == null || mCurHeads.length == 0 || currentHeadPosition == INVALID_POSITION) {
            return INVALID_POSITION;
        }

        // Returns the index after the current header, e.g. 5 → 9. The last header, or an unknown
        // one, gives INVALID_POSITION.
        for (int i = 0; i < mCurHeads.length; i++) {
            if (mCurHeads[i] == currentHeadPosition) {
                // 已经是最后一个head了
                if (i + 1 >= mCurHeads.length) {
                    return INVALID_POSITION;
                }
                return mCurHeads[i + 1];
            }
        }

        return INVALID_POSITION;
    }

    private View getChildByPosition(int pos) {
        // Positions are child indices of the container. An index past the end returns null instead
        // of throwing.
        return mDirectChildContainer == null || mDirectChildContainer.getChildCount() <= pos ?
                null : mDirectChildContainer.getChildAt(pos);
    }

    private void refreshHeadView() {
        if (hasScrollViewInit()) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int currentHeadPosition = getHeadPosition(firstVisiblePosition);
            int nextHeadPosition = getNextHeadPosition(currentHeadPosition);

            if (currentHeadPosition != INVALID_POSITION) {
                mCurrentHeadView = getChildByPosition(currentHeadPosition);
            } else {
                mCurrentHeadView = null;
            }

            if (nextHeadPosition != INVALID_POSITION) {
                mNextHeadView = getChildByPosition(nextHeadPosition);
            } else {
                mNextHeadView = null;
            }
        }
    }

    private boolean hasScrollViewInit() {
        return mDirectChildContainer != null;
    }
}
