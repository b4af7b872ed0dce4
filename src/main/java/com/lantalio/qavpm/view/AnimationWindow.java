/*
 * Shows a window whose decor view slides up into place on attach and slides down before removal,
 * each over 500 ms. attachToWindow adds the view invisibly through the base class and waits for
 * its first layout so its size is known. Only then does it start the enter animation, which makes
 * the view visible as it begins. detachFromWindow starts the exit animation, and the view is
 * removed through the base class only when that ends. The two animator fields keep a running
 * animation from being restarted.
 */
package com.lantalio.qavpm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.lantalio.qavpm.utils.AnimationUtils;

public class AnimationWindow extends BaseWindow {

    public AnimationWindow(Context context) {
        super(context);
    }

    private AnimatorSet aniSetEnter;
    private AnimatorSet aniSetExit;

    protected AnimatorSet newAnimationSetEnter(final WindowManager manager, final WindowDecorView decorView,
                                               final WindowManager.LayoutParams params) {
        // Starts a third of the view's bottom edge below its place and moves to zero offset.
        return AnimationUtils.getEnterTranslationYAnimation(decorView, 500, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the animation starts, so the view is never seen at its
                // resting place before sliding in.
                applyAnimatorSetEnterEnd(manager, decorView, params);
            }
        }, decorView.getBottom() / 3, 0);
    }

    protected AnimatorSet newAnimationSetExit(final WindowManager manager, final WindowDecorView decorView) {
        // Moves from zero offset down by a third of the bottom edge; removal waits for
        // onAnimationEnd.
        return AnimationUtils.getExitTranslationYAnimation(decorView, 500, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyAnimatorSetExitEnd(manager, decorView);
            }
        }, 0, decorView.getBottom() / 3);
    }

    final void applyAnimatorSetEnterEnd(final WindowManager manager, final WindowDecorView decorView,
                                        final WindowManager.LayoutParams params) {
        decorView.setVisibility(View.VISIBLE);
    }

    final void applyAnimatorSetExitEnd(final WindowManager manager, final WindowDecorView decorView) {
        // Calls the base implementation directly, because the overridden detach would start
        // another exit animation.
        super.detachFromWindow(manager, decorView);
    }

    @Override
    protected void attachToWindow(final WindowManager manager, final WindowDecorView decorView,
                                  final WindowManager.LayoutParams params) {
        // Another attach while the enter animation is running is ignored.
        if (aniSetEnter == null || !aniSetEnter.isRunning()) {
            super.attachToWindow(manager, decorView, params);
            decorView.setVisibility(View.INVISIBLE);
            // Before layout getBottom() is zero, so the animation is only built once layout has
            // run.
            mExtension.doWhenLayout(decorView, new Runnable() {
                @Override
                public void run() {
                    aniSetEnter = newAnimationSetEnter(manager, decorView, params);
                    aniSetEnter.start();
                }
            });
        }
    }

    @Override
    protected void detachFromWindow(final WindowManager manager, final WindowDecorView decorView) {
        // Another detach while the exit animation is running is ignored, so the view is removed
        // once.
        if (aniSetExit == null || !aniSetExit.isRunning()) {
            aniSetExit = newAnimationSetExit(manager, decorView);
            aniSetExit.start();
        }
    }
}
