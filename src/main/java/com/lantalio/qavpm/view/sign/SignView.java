/*
 * Draws a highlight drawable over one marked view's bounds, with an optional hook that draws extra
 * content after it. The bounds arrive in display coordinates from a touch result and are shifted
 * up by the status bar height. sign must run before the first draw, because drawing reads those
 * bounds.
 */
package com.lantalio.qavpm.view.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.lantalio.qavpm.R;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.view.heatmap.DrawViewData;
import com.lantalio.qavpm.watcher.result.IWatcherResult;

@SuppressWarnings("all")
public class SignView extends View {

    private SignData mSignData;
    private Drawable mSignDrawable;
    private DrawSignAppend mAppend;

    public SignView(Context context) {
        super(context);
        mSignDrawable = ContextCompat.getDrawable(context, R.drawable.atom_qavpm_shape_view_selected);
    }

    public void sign(SignData signData) {
        mSignData = signData;
        // offset changes the Rect held by signData in place. With a 60 px status bar, a rect with
        // top 300 becomes top 240 for the caller too. Calling sign twice with the same data shifts
        // it twice.
        mSignData.signRect.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        invalidate();
        Timber.d("绘制边框(%d,%d,%d,%d),visibility(%d) %s,hardware(%s)", getLeft(), getTop(), getRight(), getBottom(), getVisibility(), mSignData.signRect, isHardwareAccelerated());
    }

    /**
     * Only logs; the owning window does the hiding.
     */
    public void unSign() {
        Timber.d("取消边框");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Timber.d("call dispatchDraw!!!");
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Timber.d("call draw!!!");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Timber.d("onDraw(%d,%d,%d,%d),visibility(%d)", getLeft(), getTop(), getRight(), getBottom(), getVisibility());
        super.onDraw(canvas);
        // Reads mSignData without a null check, so sign must have been called before the view
        // draws. The append hook then draws on top of the frame.
        mSignDrawable.setBounds(mSignData.signRect);
        mSignDrawable.draw(canvas);
        if (mAppend != null) {
            mAppend.drawAfter(canvas, mSignData);
        }
    }

    public void setSignAppend(DrawSignAppend append) {
        this.mAppend = append;
    }

    public static class SignData {

        /**
         * bounds of the marked view
         */
        public Rect signRect;

        /**
         * sign_key
         */
        public String key;

        /**
         * other mark by index
         */
        public String index;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SignData signData = (SignData) o;
            // Identity is key plus index, with null and empty index treated alike, so key "a" with
            // index null equals key "a" with index "". key must not be null.
            return key.equals(signData.key) && (TextUtils.isEmpty(index) ? TextUtils.isEmpty(signData.index) : index.equals(signData.index));
        }

        @Override
        public int hashCode() {
            // A null or empty index adds 0, which matches equals.
            int result = key.hashCode();
            result = 31 * result + (TextUtils.isEmpty(index) ? 0 : index.hashCode());
            return result;
        }

        public static SignData createBy(IWatcherResult.NotifyEvent event) {
            IWatcherResult.NotifyTouchObject object = event.getTouchObject();
            SignData signData = new SignData();
            signData.key = object.id;
            signData.index = object.index;
            // Keeps the touch object's own Rect, not a copy, so sign later shifts that same
            // object.
            signData.signRect = object.viewRectInDisplay;
            return signData;
        }

        /**
         * Copies only key and index. signRect stays null, so the result serves comparisons and
         * cannot be passed to sign.
         */
        public static SignData forkBy(DrawViewData data) {
            SignData signData = new SignData();
            signData.key = data.key;
            signData.index = data.idx;
            return signData;
        }

    }

    public interface DrawSignAppend {

        void drawAfter(Canvas canvas, SignData data);

    }
}
