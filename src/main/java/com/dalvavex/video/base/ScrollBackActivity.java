package com.dalvavex.video.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity that the user can close by swiping right ("scroll back"). A horizontal drag to the
 * right moves the whole content with the finger; released past a third of the width, or flung,
 * the content slides out and the activity finishes, otherwise it slides back.
 * <p>
 * A drag that starts on an excluded view (a player, a horizontal list) is left to that view.
 * The gesture can be switched off per class ({@link #isFeatureEnabled()}) or at run time
 * ({@link #setFeatureEnabled(boolean)}).
 */
public class ScrollBackActivity extends FragmentActivity {

    private static final int SLIDE_DURATION_MS = 200;

    private final List<View> excludedViews = new ArrayList<>();

    private boolean featureEnabled = true;

    private float downX;
    private float downY;
    private boolean dragging;
    private boolean blocked;
    private VelocityTracker velocityTracker;

    /**
     * Classes whose pages scroll sideways themselves override this to return false.
     */
    protected boolean isFeatureEnabled() {
        return true;
    }

    public void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
        if (!enabled && dragging) {
            resetContent();
        }
    }

    private boolean isScrollBackEnabled() {
        return featureEnabled && isFeatureEnabled();
    }

    /**
     * Touches that start inside this view never start the scroll-back gesture. Each view is kept
     * once.
     */
    public void addScrollBackExcludeView(View view) {
        if (view != null && !excludedViews.contains(view)) {
            excludedViews.add(view);
        }
    }

    public void removeScrollBackExcludeView(View view) {
        excludedViews.remove(view);
    }

    private boolean isInExcludedView(float rawX, float rawY) {
        Rect rect = new Rect();
        for (Iterator<View> iterator = excludedViews.iterator(); iterator.hasNext(); ) {
            View view = iterator.next();
            if (view == null) {
                iterator.remove();
                continue;
            }
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    private View getContentRoot() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            return content.getChildAt(0);
        }
        return content;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isScrollBackEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        View content = getContentRoot();
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                blocked = isInExcludedView(downX, downY);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!dragging && !blocked) {
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    // Only a clearly horizontal drag to the right starts the gesture.
                    if (dx > slop * 2 && Math.abs(dx) > Math.abs(dy) * 2) {
                        dragging = true;
                        // The views below get a cancel, so a list or button does not act on the
                        // drag as well.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float xVelocity = 0;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);
                        xVelocity = velocityTracker.getXVelocity();
                    }
                    int width = content.getWidth();
                    int minFling = ViewConfiguration.get(this).getScaledMinimumFlingVelocity() * 8;
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (content.getTranslationX() > width / 3f || xVelocity > minFling);
                    if (close) {
                        slideOut(content, width);
                    } else {
                        resetContent();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void slideOut(View content, int width) {
        content.animate().translationX(width).setDuration(SLIDE_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }

    private void resetContent() {
        dragging = false;
        View content = getContentRoot();
        if (content != null) {
            content.animate().translationX(0).setDuration(SLIDE_DURATION_MS).setListener(null).start();
        }
    }

    @Override
    protected void onDestroy() {
        excludedViews.clear();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDestroy();
    }
}
