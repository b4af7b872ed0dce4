/*
 * Speech-bubble drawable whose whole layout is fixed in the constructor from the anchor rect,
 * screen size, text and text paint; draw only paints the stored rounded rect, arrow path and
 * lines, so a new anchor or text needs a new instance.
 */
package com.lantalio.qavpm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A speech bubble with lines of text, placed above the anchor (below it when there is no room),
 * its arrow pointing at the anchor, kept inside the screen.
 */
public class BubbleTextDrawable extends Drawable {
    private final Paint mTextPaint;
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] mLines;
    private final RectF mBubble = new RectF();
    private final Path mArrow = new Path();
    private final float mPadding;

    public BubbleTextDrawable(Context context, Rect anchor, int screenWidth, int screenHeight, String text, Paint textPaint) {
        mTextPaint = textPaint;
        // String.split drops trailing empty strings, so a final newline adds no empty line.
        mLines = text.split("\n");
        float density = context.getResources().getDisplayMetrics().density;
        mPadding = 8 * density;
        float arrow = 8 * density;
        mBubblePaint.setColor(0xCC000000);

        float textWidth = 0;
        for (String line : mLines) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float width = textWidth + 2 * mPadding;
        float height = mLines.length * (fm.descent - fm.ascent) + 2 * mPadding;

        // Centers on the anchor, then clamps into the screen: with a 1080 px screen, 300 px width
        // and anchor center 1000, left becomes min(850, 780) = 780.
        float left = Math.max(0, Math.min(anchor.centerX() - width / 2, screenWidth - width));
        boolean above = anchor.top - arrow - height >= 0;
        // Below the anchor the top is pulled up so the bottom stays on screen, which can make the
        // bubble overlap the anchor.
        float top = above ? anchor.top - arrow - height : Math.min(anchor.bottom + arrow, screenHeight - height);
        mBubble.set(left, top, left + width, top + height);
        setBounds((int) left, (int) top, (int) (left + width), (int) (top + height));

        // The arrow tip is kept at least one arrow width from either side, so the triangle's base
        // stays on the bubble's edge.
        float ax = Math.max(left + arrow, Math.min(anchor.centerX(), left + width - arrow));
        float edge = above ? mBubble.bottom : mBubble.top;
        mArrow.moveTo(ax - arrow, edge);
        mArrow.lineTo(ax, above ? edge + arrow : edge - arrow);
        mArrow.lineTo(ax + arrow, edge);
        mArrow.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mBubble, mPadding, mPadding, mBubblePaint);
        canvas.drawPath(mArrow, mBubblePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding; each next line moves down by descent minus ascent.
        float y = mBubble.top + mPadding - fm.ascent;
        for (String line : mLines) {
            canvas.drawText(line, mBubble.left + mPadding, y, mTextPaint);
            y += fm.descent - fm.ascent;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter reach only the bubble paint; the text paint passed in keeps its
        // own.
        mBubblePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBubblePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
