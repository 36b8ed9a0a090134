/*
 * Replacement for the uibase UI library's animation runner (com.uibase.praise.anim.ViewAnimator),
 * an in-house library no registry serves: ViewAnimator.with(animation).duration(ms).playOn(view)
 * plays the animation on the view.
 */
package com.uibase.praise.anim;

import android.animation.Animator;
import android.view.View;

public class ViewAnimator {

    private static final long DEFAULT_DURATION = 1000;

    private final PraiseAnimator animation;
    private long duration = DEFAULT_DURATION;

    private ViewAnimator(PraiseAnimator animation) {
        this.animation = animation;
    }

    public static ViewAnimator with(PraiseAnimator animation) {
        return new ViewAnimator(animation);
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Starts the animation on target and returns it. */
    public Animator playOn(View target) {
        Animator animator = animation.create(target, duration);
        animator.start();
        return animator;
    }
}
