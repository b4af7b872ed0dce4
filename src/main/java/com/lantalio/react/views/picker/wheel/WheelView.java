/*
 * Draws the adapter's items as text rows around a centre row, adding one extra row beyond each
 * edge. Touches go to a GestureDetector, which adds the drag distance and a share of the fling
 * speed to a pixel scroll offset. On release, settle() turns that offset into whole rows, wraps or
 * clamps the result into range and clears the offset. Only when the item changed does it play the
 * sound and tell the listener; setAdapter and setCurrentItem stay silent.
 */
package com.lantalio.react.views.picker.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of items drawn as text: the selected item in the middle between two divider lines, its
 * neighbours above and below. It is dragged or flung and settles on an item, telling the listener.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final TextPaint mPaintOuter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mPaintCenter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintDivider = new Paint();
    private final GestureDetector mGesture;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private String mLabel;
    /**
     * A cyclic wheel wraps past either end; otherwise the wheel stops at the first and last item.
     */
    private boolean mCyclic = true;
    private SoundPool mSoundPool;
    private int mSoundId;
    private int mCurrentItem;
    /**
     * Pixels dragged since the last settle; positive values bring later items towards the centre.
     */
    private float mScrollY;
    private int mLineHeight;
    private int mMaxLines = 1;
    private TextUtils.TruncateAt mEllipsize;
    private boolean mTextIsSelectable;
    private int mGravity = Gravity.CENTER;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintOuter.setColor(0xFFA8A8A8);
        mPaintCenter.setColor(0xFF2A2A2A);
        mPaintDivider.setColor(0xFFD5D5D5);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector, and so this view, receive the rest
                // of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the previous position minus the current one, so dragging up grows the
                // offset.
                mScrollY += dy;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // An upward fling has negative velocity, so subtracting it also grows the offset,
                // by a tenth of its pixels per second.
                mScrollY -= vy / 10;
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mScrollY = 0;
        // Clamps the starting index into range; an empty adapter gives max(0, min(index, -1)) = 0.
        mCurrentItem = Math.max(0, Math.min(adapter.getInitialIndex(), adapter.getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        // The index is taken as given and is not reported to the listener; any pending drag offset
        // is dropped.
        mCurrentItem = index;
        mScrollY = 0;
        invalidate();
    }

    /**
     * Moves to the item equal to value, without telling the listener.
     */
    @SuppressWarnings("unchecked")
    public void setObjectByScroll(int value) {
        if (mAdapter != null) {
            // The value is boxed to an Integer before the lookup, so an adapter holding items of
            // another type returns -1 and the wheel stays where it is.
            int index = mAdapter.indexOf(value);
            if (index >= 0) {
                setCurrentItem(index);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setSound(SoundPool soundPool, int soundId) {
        mSoundPool = soundPool;
        mSoundId = soundId;
    }

    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        float px = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        mPaintOuter.setTextSize(px);
        mPaintCenter.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        mPaintCenter.setColor(color);
        // The rows off the centre get the same colour at half alpha, so an alpha of 255 becomes
        // 127.
        mPaintOuter.setColor(Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        mPaintCenter.setShadowLayer(radius, dx, dy, color);
        mPaintOuter.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mEllipsize = where;
        invalidate();
    }

    public void setTextIsSelectable(boolean selectable) {
        mTextIsSelectable = selectable;
    }

    public void setTypeface(Typeface typeface) {
        mPaintOuter.setTypeface(typeface);
        mPaintCenter.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        setTypeface(typeface == null ? Typeface.defaultFromStyle(style) : Typeface.create(typeface, style));
    }

    public Typeface getTypeface() {
        return mPaintCenter.getTypeface();
    }

    public void setTextLineHeight(int lineHeight) {
        mLineHeight = lineHeight;
        requestLayout();
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    public int getGravity() {
        return mGravity;
    }

    private int itemHeight() {
        Paint.FontMetrics fm = mPaintCenter.getFontMetrics();
        // A row is 1.8 font heights unless the set line height is larger; for example, ascent -15
        // and descent 4 give (int) 34.2 = 34.
        return Math.max(mLineHeight, (int) ((fm.descent - fm.ascent) * 1.8f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unconstrained width falls back to twice the width of four zeros.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) mPaintCenter.measureText("0000") * 2 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first because it reports a fling while handling the up event, so the
        // fling distance is already in the offset when settle() runs.
        boolean handled = mGesture.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel also settles, so an interrupted drag still lands on an item.
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    private void settle() {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Rounds to the nearest row; for example, an offset of 100 with 60-pixel rows moves
        // round(1.67) = 2 items on.
        int target = mCurrentItem + Math.round(mScrollY / itemHeight());
        // A cyclic wheel wraps with a modulo kept non-negative, so -1 of 10 items becomes 9;
        // otherwise the target is clamped to 0..count-1.
        target = mCyclic ? ((target % count) + count) % count : Math.max(0, Math.min(count - 1, target));
        mScrollY = 0;
        boolean changed = target != mCurrentItem;
        mCurrentItem = target;
        invalidate();
        // Landing back on the same item plays no sound and calls no listener.
        if (changed) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
            }
            if (mListener != null) {
                mListener.onItemSelected(target);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        int h = itemHeight();
        int centerY = getHeight() / 2;
        // The dividers bound the centre row and are drawn even when there are no items.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mPaintDivider);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mPaintDivider);
        if (count == 0) {
            return;
        }
        // Splits the offset into whole rows, truncated towards zero, and leftover pixels; for
        // example, 130 with 60-pixel rows gives a shift of 2 and an offset of 10, so every row is
        // drawn 10 pixels higher.
        int shift = (int) (mScrollY / h);
        float offset = mScrollY - shift * h;
        // Runs from -3 to 3: the five visible rows plus one beyond each edge, so that rows sliding
        // in are drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = mCurrentItem + shift + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = String.valueOf(mAdapter.getItem(index));
            if (i == 0 && mLabel != null) {
                text += mLabel;
            }
            TextPaint paint = i == 0 ? mPaintCenter : mPaintOuter;
            if (mEllipsize != null) {
                text = TextUtils.ellipsize(text, paint, getWidth(), mEllipsize).toString();
            }
            float textWidth = paint.measureText(text);
            int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x = horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT
                    ? getWidth() - textWidth : (getWidth() - textWidth) / 2;
            // Subtracting half of ascent plus descent centres the glyphs vertically on the middle
            // of the row.
            float y = centerY + i * h - offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, x, y, paint);
        }
    }
}
