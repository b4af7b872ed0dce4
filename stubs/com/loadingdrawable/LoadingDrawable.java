// Stand-in for the LoadingDrawable library (no artifact served): the drawable and its swap renderer.
package com.loadingdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.loadingdrawable.render.LoadingRenderer;

public class LoadingDrawable extends Drawable implements Animatable {
    private final LoadingRenderer mRenderer;

    public LoadingDrawable(LoadingRenderer renderer) {
        mRenderer = renderer;
        mRenderer.setCallback(new Runnable() {
            @Override
            public void run() {
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        if (!getBounds().isEmpty()) {
            mRenderer.draw(canvas, getBounds());
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) mRenderer.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mRenderer.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mRenderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRenderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        mRenderer.start();
    }

    @Override
    public void stop() {
        mRenderer.stop();
    }

    @Override
    public boolean isRunning() {
        return mRenderer.isRunning();
    }
}
