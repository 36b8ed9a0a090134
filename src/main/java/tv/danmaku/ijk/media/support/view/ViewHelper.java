/*
 * Static view helpers for the player UI. They provide annotation-driven field injection, 500 ms
 * linear alpha fades that set the final visibility when they end, and setters for visibility,
 * images, click listeners and text that skip null views. injectViews reads InjectView annotations
 * on the target's fields and resolves each one through a ViewFinder rooted at the given view.
 */
package tv.danmaku.ijk.media.support.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.utils.Logger2;

import java.lang.reflect.Field;

public class ViewHelper {

    private static final String TAG = "ViewHelper";

    public static void injectViews(View itemContainer, View root) {
        injectObject(itemContainer, new ViewFinder(root));
    }

    private static void injectObject(Object target, ViewFinder finder) {

        // getDeclaredFields covers only fields declared on the target's own class, not inherited
        // ones.
        Field[] fields = target.getClass().getDeclaredFields();

        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    try {
                        // When no view is found the field keeps its value. A failure for one field
                        // is logged, and the remaining fields are still processed.
                        View view = finder.findView(injectView.idName(), injectView.parentIdName());
                        if (view != null) {
                            // Lets private fields be written.
                            field.setAccessible(true);
                            field.set(target, view);
                        }
                    } catch (Throwable e) {
                        Logger2.e(TAG, "injectObject = " + e.getMessage());
                    }

                }
            }
        }
    }


    public static void cancelAnim(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * With a null view, endAction runs at once. Otherwise the view is made VISIBLE, and endAction
     * runs, only when the 500 ms fade ends.
     */
    public static void animateIn(final View view, final Runnable endAction) {
        if (view == null) {
            if (endAction != null) {
                endAction.run();
            }
        } else {
            // Drops any animation already attached, so the new fade replaces it.
            view.clearAnimation();
            final Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
            fadeInAnimation.setDuration(500);
            fadeInAnimation.setInterpolator(new LinearInterpolator());
            fadeInAnimation.setRepeatCount(0);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                    if (endAction != null) {
                        endAction.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setAnimation(fadeInAnimation);
            fadeInAnimation.startNow();
        }
    }

    /**
     * Fades in only the views that are not already VISIBLE, each becoming VISIBLE when its own
     * fade ends. A null array is ignored; its elements must not be null.
     */
    public static void animateInAll(final View ... views) {
        if (views != null) {

            // startNow on the set gives every collected fade the same start time.
            AnimationSet set = new AnimationSet(true);
            for (final View view : views) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.clearAnimation();
                    final Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
                    fadeInAnimation.setDuration(500);
                    fadeInAnimation.setInterpolator(new LinearInterpolator());
                    fadeInAnimation.setRepeatCount(0);
                    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.setAnimation(fadeInAnimation);
                    set.addAnimation(fadeInAnimation);
                }
            }
            set.startNow();
        }
    }

    /**
     * Fades out only the views that are VISIBLE, and sets each one INVISIBLE, not GONE, when its
     * fade ends. Elements must not be null.
     */
    public static void animateOutAll(final View ... views) {
        if (views != null) {
            AnimationSet set = new AnimationSet(true);
            for (final View view : views) {
                final int visibility = view.getVisibility();
                if (visibility == View.VISIBLE) {
                    view.clearAnimation();
                    final Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
                    fadeOutAnimation.setDuration(500);
                    fadeOutAnimation.setInterpolator(new LinearInterpolator());
                    fadeOutAnimation.setRepeatCount(0);
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.setAnimation(fadeOutAnimation);
                    set.addAnimation(fadeOutAnimation);
                }
            }
            set.startNow();
        }
    }

    /**
     * The caller picks the visibility applied when the fade ends, e.g. GONE or INVISIBLE.
     * endAction runs right after that, or immediately when the view is null.
     */
    public static void animateOut(final View view, final int visibility, final Runnable endAction) {
        if (view == null) {
            if (endAction != null) {
                endAction.run();
            }
        } else {
            view.clearAnimation();
            final Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
            fadeOutAnimation.setDuration(500);
            fadeOutAnimation.setInterpolator(new LinearInterpolator());
            fadeOutAnimation.setRepeatCount(0);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    view.setVisibility(visibility);

                    if (endAction != null) {
                        endAction.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setAnimation(fadeOutAnimation);
            fadeOutAnimation.startNow();
        }
    }


    /**
     * show, hide and invisible set VISIBLE, GONE and INVISIBLE respectively, and do nothing for a
     * null view.
     */
    public static void show(View maskView) {
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
    }


    public static void hide(View textView) {
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public static void invisible(View maskView) {
        if (maskView != null) {
            maskView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Does nothing unless the view is an ImageView; null fails the instanceof check too.
     */
    public static void setImageRes(View imageView, int res) {
        if (imageView instanceof ImageView) {
            ((ImageView) imageView).setImageResource(res);
        }
    }


    public static void setOnClick(View view, View.OnClickListener l) {
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    /**
     * Views that are not TextViews, null included, are skipped.
     */
    public static void setText(View textView, CharSequence text) {
        if (textView != null && textView instanceof TextView) {
            ((TextView)textView).setText(text);
        }
    }
}
