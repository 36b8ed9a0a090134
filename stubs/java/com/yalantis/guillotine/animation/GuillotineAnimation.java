/*
 * Replacement for Yalantis' Guillotine menu animation
 * (com.yalantis.guillotine.animation.GuillotineAnimation), a widget library no registry serves.
 * The menu view swings like a guillotine blade around the centre of its own hamburger: a tap on the
 * action bar's hamburger (the opening view) swings it down from -90 degrees to 0 and shows it; a tap
 * on the menu's hamburger (the closing view), or close(), swings it back up and hides it. When the
 * menu closes, the action bar view (if given) rocks briefly as if hit by the blade.
 */
package com.yalantis.guillotine.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

public class GuillotineAnimation {

    private static final float CLOSED_ANGLE = -90f;
    private static final float OPENED_ANGLE = 0f;
    private static final long DEFAULT_DURATION = 625;
    private static final float ACTION_BAR_ROCK_ANGLE = 5f;

    private final View guillotineView;
    private final View closingView;
    private final View actionBarView;
    private final long duration;
    private final long startDelay;
    private ObjectAnimator openingAnimator;
    private ObjectAnimator closingAnimator;
    private boolean opening;
    private boolean closing;

    private GuillotineAnimation(GuillotineBuilder builder) {
        this.guillotineView = builder.guillotineView;
        this.closingView = builder.closingView;
        this.actionBarView = builder.actionBarView;
        this.duration = DEFAULT_DURATION;
        this.startDelay = builder.startDelay;

        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (builder.closedOnStart) {
            guillotineView.setRotation(CLOSED_ANGLE);
            guillotineView.setVisibility(View.INVISIBLE);
        }
    }

    /** Swings the menu down into view. */
    public void open() {
        if (opening) {
            return;
        }
        if (closingAnimator != null) {
            closingAnimator.cancel();
        }
        setPivotAtClosingView();
        guillotineView.setVisibility(View.VISIBLE);
        openingAnimator = ObjectAnimator.ofFloat(guillotineView, "rotation",
                guillotineView.getRotation(), OPENED_ANGLE);
        openingAnimator.setDuration(duration);
        openingAnimator.setStartDelay(startDelay);
        openingAnimator.setInterpolator(new BounceInterpolator());
        openingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                opening = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                opening = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                opening = false;
            }
        });
        openingAnimator.start();
    }

    /** Swings the menu back up out of view. */
    public void close() {
        if (closing) {
            return;
        }
        if (openingAnimator != null) {
            openingAnimator.cancel();
        }
        setPivotAtClosingView();
        closingAnimator = ObjectAnimator.ofFloat(guillotineView, "rotation",
                guillotineView.getRotation(), CLOSED_ANGLE);
        closingAnimator.setDuration((long) (duration * 0.6f));
        closingAnimator.setInterpolator(new AccelerateInterpolator());
        closingAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                closing = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                closing = false;
                if (!cancelled) {
                    guillotineView.setVisibility(View.INVISIBLE);
                    rockActionBar();
                }
            }
        });
        closingAnimator.start();
    }

    private void rockActionBar() {
        if (actionBarView == null) {
            return;
        }
        actionBarView.setPivotX(actionBarView.getWidth());
        actionBarView.setPivotY(0);
        ObjectAnimator rock = ObjectAnimator.ofFloat(actionBarView, "rotation",
                0f, ACTION_BAR_ROCK_ANGLE, 0f);
        rock.setDuration(duration / 2);
        rock.setInterpolator(new DecelerateInterpolator());
        rock.start();
    }

    /** The blade turns around the centre of the menu's hamburger. */
    private void setPivotAtClosingView() {
        int[] menuLocation = new int[2];
        int[] closingLocation = new int[2];
        float rotation = guillotineView.getRotation();
        // Measure in the unrotated position, so the pivot sits where the hamburger is drawn.
        guillotineView.setRotation(0f);
        guillotineView.getLocationInWindow(menuLocation);
        closingView.getLocationInWindow(closingLocation);
        guillotineView.setRotation(rotation);
        guillotineView.setPivotX(closingLocation[0] - menuLocation[0] + closingView.getWidth() / 2f);
        guillotineView.setPivotY(closingLocation[1] - menuLocation[1] + closingView.getHeight() / 2f);
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private View actionBarView;
        private long startDelay;
        private boolean closedOnStart;

        /**
         * @param guillotineView the menu that swings
         * @param guillotineCloseView the menu's own hamburger; a tap closes the menu
         * @param guillotineOpenView the action bar's hamburger; a tap opens the menu
         */
        public GuillotineBuilder(View guillotineView, View guillotineCloseView, View guillotineOpenView) {
            this.guillotineView = guillotineView;
            this.closingView = guillotineCloseView;
            this.openingView = guillotineOpenView;
        }

        /** Delay before the menu starts to open. */
        public GuillotineBuilder setStartDelay(long delay) {
            this.startDelay = delay;
            return this;
        }

        /** The view that rocks when the closed menu hits it. */
        public GuillotineBuilder setActionBarViewForAnimation(View view) {
            this.actionBarView = view;
            return this;
        }

        /** Starts with the menu swung up and hidden. */
        public GuillotineBuilder setClosedOnStart(boolean isClosedOnStart) {
            this.closedOnStart = isClosedOnStart;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
