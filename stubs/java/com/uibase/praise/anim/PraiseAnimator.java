/*
 * Replacement for the uibase UI library's "praise" animation
 * (com.uibase.praise.anim.PraiseAnimator), an in-house library no registry serves: the view pops
 * (grows to 1.3x, dips under its size, settles back at 1x) around its centre.
 */
package com.uibase.praise.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class PraiseAnimator {

    public PraiseAnimator() {
    }

    /** The animation of target, run over duration milliseconds. */
    Animator create(View target, long duration) {
        target.setPivotX(target.getWidth() / 2f);
        target.setPivotY(target.getHeight() / 2f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.3f, 0.9f, 1.05f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.3f, 0.9f, 1.05f, 1f));
        set.setDuration(duration);
        return set;
    }
}
