/*
 * Shows a window whose whole content is a spinning ProgressView. The view is created in onCreate
 * and started in onStart, so onStart relies on onCreate having run first, and obtain supplies
 * instances through WindowStack.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.widget.progress.ProgressView;

public class LoadingWindow extends AnimationWindow {

    private ProgressView mProgressView;

    public LoadingWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressView = new ProgressView(getContext());
        // The spinner fills the window.
        setContentView(mProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Marked not cancelable, but onBackPressed goes straight to super.cancel, so the back key
        // still closes it.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        super.cancel();
    }

    public static LoadingWindow obtain(final Context context) {
        return WindowStack.obtain(new WindowStack.Maker<LoadingWindow>() {

            @Override
            public LoadingWindow createWindow() {
                return new LoadingWindow(context);
            }

            @Override
            public int windowId() {
                // Generates a new id on every call, unlike the single fixed ID that KanbanWindow
                // shares.
                return Ids.generateWindowId();
            }
        });
    }

    @Override
    protected void onStart() {
        mProgressView.start();
    }
}
