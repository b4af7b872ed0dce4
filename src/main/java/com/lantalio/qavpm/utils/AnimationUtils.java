/*
 * Builds AnimatorSets for common view effects: a slide with fade-in or fade-out, uniform scaling,
 * and a quick shrink-and-rebound tap effect. Each factory only assembles the set and attaches the
 * optional listener, and the caller must call start() on the result.
 */
package com.lantalio.qavpm.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class AnimationUtils {

    /**
     *  平移 + 透明
     */
    public static AnimatorSet getEnterTranslationYAnimation(View view, int duration, Animator.AnimatorListener listener, float... values) {
        // The values follow ObjectAnimator rules: a single value animates from the current
        // translationY to it, and two or more are keyframes. For example, 200f, 0f slides the view
        // up 200 px into place.
        Animator aniTranslationY = ObjectAnimator.ofFloat(view, "translationY", values);
        // The overshoot interpolator makes the view pass its end position and settle back.
        aniTranslationY.setInterpolator(new OvershootInterpolator());
        Animator aniAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        aniAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.play(aniTranslationY).with(aniAlpha);
        // The set's duration replaces the durations of both children, so translation and fade
        // finish together.
        aniSet.setDuration(duration);
        if(listener != null) {
            aniSet.addListener(listener);
        }
        return aniSet;
    }

    public static AnimatorSet getExitTranslationYAnimation(View view, int duration, Animator.AnimatorListener listener, float... values) {
        // This matches the enter animation except that alpha runs from 1 to 0, so the view fades
        // out while it moves.
        Animator aniTranslationY = ObjectAnimator.ofFloat(view, "translationY", values);
        aniTranslationY.setInterpolator(new OvershootInterpolator());
        Animator aniAlpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        aniAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.play(aniTranslationY).with(aniAlpha);
        aniSet.setDuration(duration);
        if(listener != null) {
            aniSet.addListener(listener);
        }
        return aniSet;
    }

    /**
     * scaleX and scaleY get the same values, so the view keeps its aspect ratio; for example, 0f,
     * 1f grows it from nothing to full size.
     */
    public static AnimatorSet getScaleAnimation(View view, int duration, Animator.AnimatorListener listener, float... values) {
        Animator aniSX = ObjectAnimator.ofFloat(view, "scaleX", values);
        Animator aniSY = ObjectAnimator.ofFloat(view, "scaleY", values);
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.play(aniSX).with(aniSY);
        aniSet.setDuration(duration);
        // Because it is set on the AnimatorSet, the interpolator applies to both child animators.
        aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if(listener != null) {
            aniSet.addListener(listener);
        }
        return aniSet;
    }

    /**
     * 点击效果
     */
    public static AnimatorSet getRippleAnimation(View view, Animator.AnimatorListener listener) {
        // The view shrinks to 20% in 50 ms, then grows back to full size in 150 ms, 200 ms in
        // total.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) starts the grow phase only when the shrink ends. No duration is set on
        // the set here, so each animator keeps its own duration.
        aniSet.play(scaleInX).with(scaleInY).after(scaleOutX);
        // Tension 2 makes the grow phase overshoot past full size before settling; this set-level
        // interpolator also applies to the shrink.
        aniSet.setInterpolator(new OvershootInterpolator(2));

        if(listener != null) {
            aniSet.addListener(listener);
        }
        return aniSet;
    }


}
