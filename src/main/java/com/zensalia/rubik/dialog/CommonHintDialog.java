/*
 * Shows a confirm/cancel prompt dialog whose title, body, button labels and button colors are set
 * through chained setters that may be called before or after the dialog is created. Each setter
 * stores its value and touches a view only once onCreate has found it, and onCreate replays the
 * stored values. Showing runs an enter animation on the window's content view. Dismiss and cancel
 * are rerouted through an exit animation whose end listener performs the real Dialog close. The
 * cancelled flag carries which of the two closes was asked for from dismissWithAnimation to that
 * listener.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.view.a.ViewAnimUtils;

/**
 * 带确定取消按钮的提示框
 */
public class CommonHintDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept to resolve color resource ids in the color setters.
     */
    private Context context;
    private View contentView;

    private TextView titleText;
    private TextView contentText;
    private TextView cancelButton;
    private TextView confirmButton;

    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    /**
     * Color resource id for the confirm label; 0 means use the default grey text color.
     */
    private int confirmColor = 0;
    private int cancelColor = 0;
    private boolean titleVisible;
    private boolean contentVisible;

    private AnimationSet enterAnimation;
    private AnimationSet exitAnimation;
    private Animation fadeAnimation;
    private OnDialogButtonListener confirmListener;
    private OnDialogButtonListener cancelListener;
    /**
     * Set by dismissWithAnimation and read when the exit animation ends, to choose cancel over
     * dismiss.
     */
    private boolean cancelled;

    public CommonHintDialog(Context context) {
        super(context, R.style.alert_dialog);
        this.context = context;
        // Back can cancel the dialog, but touches outside the window cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // The casts require both animation resources to be animation sets; the exit set gets a
        // listener below.
        enterAnimation = (AnimationSet) ViewAnimUtils.loadAnimation(getContext(), R.anim.modal_in);
        exitAnimation = (AnimationSet) ViewAnimUtils.loadAnimation(getContext(), R.anim.modal_out);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden so the content does not show again untransformed once the animation stops
                // but before the window closes.
                contentView.setVisibility(View.GONE);

                // The close is posted to run after this animation callback returns. It calls the
                // superclass methods directly because this class's dismiss and cancel would start
                // the exit animation again.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            CommonHintDialog.super.cancel();
                        } else {
                            CommonHintDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fades the whole window rather than one view: alpha is 1 minus the interpolated time, so
        // an interpolated time of 0.25 gives alpha 0.75 and the end gives 0.
        fadeAnimation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(layoutParams);
            }
        };
        fadeAnimation.setDuration(120);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_alert);
        // The window's content frame is the view animated on show and close; it stays null until
        // onCreate runs.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleText = (TextView) findViewById(R.id.title_text);
        contentText = (TextView) findViewById(R.id.content_text);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Setters called before creation only stored their values, so they are applied here now
        // that the views exist.
        setTitle(title);
        setContent(content);
        setConfirmColor(confirmColor);
        setCancelColor(cancelColor);
        setConfirmText(confirmText);
        setCancelText(cancelText);
    }

    public CommonHintDialog setCancelListener(OnDialogButtonListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public CommonHintDialog setConfirmListener(OnDialogButtonListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * A nonzero value is read as a color resource id and resolved through the context; 0 restores
     * the grey default. Before onCreate the value is only stored.
     */
    public CommonHintDialog setConfirmColor(int textColor) {
        this.confirmColor = textColor;
        if (confirmButton != null) {
            if (confirmColor != 0) {
                confirmButton.setTextColor(context.getResources().getColor(confirmColor));
            } else {
                confirmButton.setTextColor(context.getResources().getColor(R.color.text_grey));
            }
        }
        return this;
    }

    /**
     * A null label leaves the layout's own text in place.
     */
    public CommonHintDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmButton != null && this.confirmText != null) {
            confirmButton.setText(this.confirmText);
        }
        return this;
    }

    public CommonHintDialog setCancelColor(int textColor) {
        this.cancelColor = textColor;
        if (cancelButton != null) {
            if (cancelColor != 0) {
                cancelButton.setTextColor(context.getResources().getColor(cancelColor));
            } else {
                cancelButton.setTextColor(context.getResources().getColor(R.color.text_grey));
            }
        }
        return this;
    }

    public CommonHintDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelButton != null && this.cancelText != null) {
            cancelButton.setText(this.cancelText);
        }
        return this;
    }

    /**
     * A non-null title also makes the title view visible; null hides it.
     */
    public CommonHintDialog setTitle(String title) {
        this.title = title;
        if (titleText != null) {
            if (this.title != null) {
                setTitleVisible(true);
                titleText.setText(this.title);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Unlike the title, a null content leaves the body view's visibility as it was.
     */
    public CommonHintDialog setContent(String content) {
        this.content = content;
        if (contentText != null && this.content != null) {
            setContentVisible(true);
            contentText.setText(this.content);
        }
        return this;
    }

    public CommonHintDialog setContentVisible(boolean visible) {
        this.contentVisible = visible;
        if (contentText != null) {
            contentText.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public CommonHintDialog setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        if (titleText != null) {
            titleText.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Before onCreate there is no content view to animate, so the dialog closes at once through
     * the superclass methods.
     */
    private void dismissWithAnimation(boolean cancelled) {
        this.cancelled = cancelled;
        if (contentView == null) {
            if (cancelled) {
                super.cancel();
            } else {
                super.dismiss();
            }
            return;
        }
        // The fade changes the whole window's alpha and runs alongside the exit animation on the
        // content view; the window closes only when the exit animation ends.
        confirmButton.startAnimation(fadeAnimation);
        contentView.startAnimation(exitAnimation);
    }

    @Override
    protected void onStart() {
        // A previous close left the content hidden and may have faded the window, so both are
        // reset before the enter animation plays.
        contentView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1;
        getWindow().setAttributes(layoutParams);
        contentView.startAnimation(enterAnimation);
    }

    /**
     * Routed through the exit animation; the real dismiss happens when it ends.
     */
    @Override
    public void dismiss() {
        dismissWithAnimation(false);
    }

    /**
     * Same path as dismiss but ends in the superclass cancel, so a registered cancel listener is
     * notified.
     */
    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the dialog at once through the superclass dismiss, without the exit
            // animation, before the key is passed on to the default handling.
            super.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A registered button listener replaces the default close and must close the dialog itself if
     * it should go away. Without one, confirm dismisses and cancel cancels, both animated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: {
                if (confirmListener != null) {
                    confirmListener.onDialogButtonClick(this);
                } else {
                    dismissWithAnimation(false);
                }
                break;
            }
            case R.id.btn_cancel: {
                if (cancelListener != null) {
                    cancelListener.onDialogButtonClick(this);
                } else {
                    dismissWithAnimation(true);
                }
                break;
            }
        }
    }

    /**
     * Receives the dialog so the handler can close or change it.
     */
    public interface OnDialogButtonListener {

        void onDialogButtonClick(CommonHintDialog dialog);
    }

}
