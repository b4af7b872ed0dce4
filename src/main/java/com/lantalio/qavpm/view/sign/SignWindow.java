/*
 * A full-screen overlay window whose only content is a SignView, used to show and hide the
 * highlight frame. Showing makes the window visible before handing the data to the view. Hiding
 * makes the window invisible and then notifies the view, which only logs.
 */
package com.lantalio.qavpm.view.sign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.WindowDecorView;

public class SignWindow extends BaseWindow {
    public static final int ID = Ids.generateWindowId();
    private SignView mSignView;

    public SignWindow(Context context) {
        super(context);
        // The view is created with the window, so getSignView works even before onCreate sets it
        // as content.
        mSignView = new SignView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mSignView);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected WindowManager.LayoutParams generateDefaultWindowLayoutParams() {
        WindowManager.LayoutParams lp = super.generateDefaultWindowLayoutParams();
        // Replaces every inherited flag. The overlay never takes focus, may extend past the screen
        // edges, and is drawn with hardware acceleration.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        return lp;
    }

    public SignView getSignView() {
        return mSignView;
    }

    public void sign(SignView.SignData signData) {
        setVisibility(View.VISIBLE);
        mSignView.sign(signData);
    }

    public void unSign() {
        setVisibility(View.INVISIBLE);
        mSignView.unSign();
    }

    @Override
    protected void detachFromWindow(WindowManager windowManager, WindowDecorView windowDecorView) {
        super.detachFromWindow(windowManager, windowDecorView);
    }

    @Override
    protected void attachToWindow(WindowManager windowManager, WindowDecorView windowDecorView, WindowManager.LayoutParams lp) {
        super.attachToWindow(windowManager, windowDecorView, lp);
    }
}
