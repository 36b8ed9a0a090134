/*
 * Replacement for the uibase UI library's transition callbacks
 * (com.uibase.activityTrans.listener.TransitionListener), an in-house library no registry serves.
 * Called in this order: onImageReady (the moving cover is made), onViewReady (the target view is
 * laid out), then onTransitionEnd or onTransitionCancel.
 */
package com.uibase.activityTrans.listener;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.uibase.activityTrans.model.TransitionInfo;

public abstract class TransitionListener {

    /** The cover that moves from the source view to the target view is ready. */
    public abstract void onImageReady(TransitionInfo info, ImageView imageView);

    /** The target view is laid out; the move starts now. */
    public abstract void onViewReady(TransitionInfo info, View view);

    /** The move finished. */
    protected abstract void onTransitionEnd(Animator animator);

    /** The move was cancelled. */
    protected abstract void onTransitionCancel(Animator animator);

    /** For TransitionManager, which sits in another package. */
    public static void dispatchEnd(TransitionListener listener, Animator animator) {
        listener.onTransitionEnd(animator);
    }

    /** For TransitionManager, which sits in another package. */
    public static void dispatchCancel(TransitionListener listener, Animator animator) {
        listener.onTransitionCancel(animator);
    }
}
