/*
 * Pairs two bitmaps, one set through setSignImage and one through setOriginImage, so that both can
 * be freed together.
 */
package com.lantalio.qavpm.model;

import android.graphics.Bitmap;

public class ScreenshotInfo {

    public Bitmap viewImage;
    public Bitmap contextImage;

    /**
     * Each bitmap is recycled and its field cleared only if it is not already recycled; an already
     * recycled bitmap stays referenced. A second call does nothing.
     */
    public void recycle() {
        if (viewImage != null && !viewImage.isRecycled()) {
            viewImage.recycle();
            viewImage = null;
        }
        if (contextImage != null && !contextImage.isRecycled()) {
            contextImage.recycle();
            contextImage = null;
        }
    }

    public void setOriginImage(Bitmap bitmap) {
        contextImage = bitmap;
    }

    public void setSignImage(Bitmap bitmap) {
        viewImage = bitmap;
    }
}
