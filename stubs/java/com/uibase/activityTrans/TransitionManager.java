/*
 * Replacement for the uibase UI library's transition runner
 * (com.uibase.activityTrans.TransitionManager), an in-house library no registry serves.
 * ActivityTransitionHelper records the source view (bounds and a picture) before it starts the
 * next screen; start(activity, target) in that screen lays an image of the source over the window
 * and moves and scales it onto the target view, then removes it. Without a recorded source the
 * target fades in instead. The listener is told each step (see TransitionListener).
 */
package com.uibase.activityTrans;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uibase.activityTrans.listener.TransitionListener;
import com.uibase.activityTrans.model.TransitionInfo;

import java.lang.ref.WeakReference;

public class TransitionManager {

    private static final long DURATION = 300;

    private static TransitionManager instance;

    private TransitionListener listener;
    private TransitionInfo pending;
    private Animator running;
    private View overlay;
    private WeakReference<Activity> runningActivity;

    private TransitionManager() {
    }

    public static synchronized TransitionManager getInstance() {
        if (instance == null) {
            instance = new TransitionManager();
        }
        return instance;
    }

    /** Ends a transition of activity that still runs and drops what it holds. */
    public static void release(Activity activity) {
        TransitionManager manager = instance;
        if (manager == null) {
            return;
        }
        Activity owner = manager.runningActivity != null ? manager.runningActivity.get() : null;
        if (owner == null || owner == activity) {
            if (manager.running != null) {
                manager.running.cancel();
            }
            manager.removeOverlay();
            manager.running = null;
            manager.runningActivity = null;
            manager.listener = null;
        }
    }

    /** Recorded by ActivityTransitionHelper for the next start. */
    void prepare(TransitionInfo info) {
        pending = info;
    }

    public TransitionManager setListener(TransitionListener listener) {
        this.listener = listener;
        return this;
    }

    /** Runs the transition onto target in activity. */
    public void start(Activity activity, final View target) {
        final TransitionListener callback = listener;
        final TransitionInfo info = pending != null ? pending : new TransitionInfo(null, null, null);
        pending = null;
        if (activity == null || target == null || callback == null) {
            return;
        }
        runningActivity = new WeakReference<>(activity);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        final ImageView cover = new ImageView(activity);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (info.getSourceSnapshot() != null) {
            cover.setImageBitmap(info.getSourceSnapshot());
        }
        callback.onImageReady(info, cover);

        target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                target.getViewTreeObserver().removeOnPreDrawListener(this);
                callback.onViewReady(info, target);
                run(decor, cover, info, target, callback);
                return true;
            }
        });
        target.invalidate();
    }

    private void run(ViewGroup decor, ImageView cover, TransitionInfo info, View target,
            final TransitionListener callback) {
        Rect source = info.getSourceBounds();
        Animator animator;
        if (source != null && source.width() > 0 && source.height() > 0
                && target.getWidth() > 0 && target.getHeight() > 0) {
            int[] decorLocation = new int[2];
            int[] targetLocation = new int[2];
            decor.getLocationOnScreen(decorLocation);
            target.getLocationOnScreen(targetLocation);
            decor.addView(cover, new FrameLayout.LayoutParams(target.getWidth(), target.getHeight()));
            overlay = cover;
            cover.setPivotX(0f);
            cover.setPivotY(0f);
            animator = ObjectAnimator.ofPropertyValuesHolder(cover,
                    PropertyValuesHolder.ofFloat(View.X, source.left - decorLocation[0],
                            targetLocation[0] - decorLocation[0]),
                    PropertyValuesHolder.ofFloat(View.Y, source.top - decorLocation[1],
                            targetLocation[1] - decorLocation[1]),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, source.width() / (float) target.getWidth(), 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, source.height() / (float) target.getHeight(), 1f));
        } else {
            animator = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
        }
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                finish();
                TransitionListener.dispatchCancel(callback, animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                finish();
                TransitionListener.dispatchEnd(callback, animation);
            }

            private void finish() {
                removeOverlay();
                running = null;
            }
        });
        running = animator;
        animator.start();
    }

    private void removeOverlay() {
        View view = overlay;
        overlay = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
