/*
 * A bottom-anchored dialog that lets the user pick dislike reasons from a FlowCenterLayout and
 * passes the outcome to a DislikeListener. It is built through Builder, which creates the dialog,
 * fills in the reason chips and attaches the listener. The constructor inflates the layout and
 * wires the listeners, and onCreate later installs the view at full width. The listener gets
 * onSubmit with the selected reasons when the cancel view is tapped, onCancel when the back key is
 * released, and onOutsideTouch when a press starts outside the window. A selection listener on the
 * chip layout switches the heading between two texts and colors.
 */
package com.dalvavex.video.thirdpart.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasons;

import java.util.List;

public class DislikeDialog extends Dialog {

    private Activity activity;

    private View contentView;
    private View cancelView;
    private TextView notInterestText;
    private FlowCenterLayout choiceLayout;
    private DislikeListener dislikeListener;

    public DislikeDialog(@NonNull Context context) {
        super(context, R.style.bottom_in_dialog_theme);
        // The context must be an Activity, since any other Context throws ClassCastException here;
        // it is kept so show() can check isFinishing.
        activity = (Activity) context;
        initViews();
        setupWindow();
        setupListeners();
    }

    private void initViews() {
        // Inflated with the application context and no parent; the view is attached to the window
        // only in onCreate through setContentView.
        contentView = LayoutInflater.from(AppContextHolder.get()).inflate(R.layout.dislike_dialog_layout, null);
        choiceLayout = (FlowCenterLayout) contentView.findViewById(R.id.dislike_layout_dislikechoices);
        cancelView = contentView.findViewById(R.id.dislike_dialog_cancel_view);
        notInterestText = (TextView) contentView.findViewById(R.id.dislike_dialog_notinterrest);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_in_dialog_style);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    private void setupListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // getSelectedChoices returns null when the layout has no chips, so onSubmit may
                // receive null as well as an empty list.
                List<DislikeReasons.DislikeReason> choices = choiceLayout.getSelectedChoices();
                if (dislikeListener != null) {
                    dislikeListener.onSubmit(choices);
                }
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP reports one back press once, and returning false leaves
                // the dialog's own back handling to run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (dislikeListener != null) {
                        dislikeListener.onCancel();
                    }
                }
                return false;
            }
        });
        choiceLayout.setFlowLayoutSelected(new FlowCenterLayout.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean hasSelection) {
                // The heading's selected flag stores the state last shown, so the text and color
                // change only when the selection moves between none and some.
                if (hasSelection != notInterestText.isSelected()) {
                    if (!hasSelection) {
                        notInterestText.setText(AppContextHolder.get().getString(R.string.more_item_no_interest));
                        notInterestText.setTextColor(Color.parseColor("#333333"));
                    } else {
                        notInterestText.setText(AppContextHolder.get().getString(R.string.finish));
                        notInterestText.setTextColor(Color.parseColor("#FB3B3B"));
                    }
                    notInterestText.setSelected(hasSelection);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked, so one gesture reports at most one outside touch.
            if (isTouchOutside(getContext(), event)) {
                if (dislikeListener != null) {
                    dislikeListener.onOutsideTouch();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(final Context context, final MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Coordinates are relative to the window, and a point counts as outside only when it lies
        // more than slop past an edge; with a decor width of 1080 and slop 16, x = 1100 is outside
        // and x = 1090 is not.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Asks the window manager to report touches that land outside this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Stretches the dialog to the full width of the screen regardless of the theme's width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        // Showing is skipped without notice when the host activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    private void setChoices(DislikeReasons choices) {
        choiceLayout.setDataList(choices);
    }

    private void setDislikeListener(DislikeListener listener) {
        // A null listener leaves any existing listener in place.
        if (listener != null) {
            dislikeListener = listener;
        }
    }

    public static class Builder {

        private Activity activity;
        private DislikeListener listener;
        private DislikeReasons choices;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Choices are passed on even when null; setDataList then returns without adding chips.
         */
        public DislikeDialog build() {
            DislikeDialog dialog = new DislikeDialog(activity);
            dialog.setChoices(choices);
            if (listener != null) {
                dialog.setDislikeListener(listener);
            }
            return dialog;
        }

        public Builder setChoices(DislikeReasons choices) {
            this.choices = choices;
            return this;
        }

        public Builder setListener(DislikeListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface DislikeListener {

        void onCancel();

        void onSubmit(List<DislikeReasons.DislikeReason> choices);

        void onOutsideTouch();
    }
}
