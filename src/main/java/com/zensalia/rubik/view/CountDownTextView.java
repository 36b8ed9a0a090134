package com.zensalia.rubik.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The "get verification code" button: startCountDown(60) disables it and shows the seconds left
 * until it may be pressed again; when the time is up or stopCountDown() is called, its own text
 * comes back and it is enabled again.
 */
public class CountDownTextView extends AppCompatTextView {

    private CountDownTimer timer;
    private CharSequence normalText;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown(int seconds) {
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = getText();
        }
        setEnabled(false);
        setText(getContext().getString(com.zensalia.rubik.R.string.count_down_resend, seconds));
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the text goes 60, 59 ... 1.
                int left = (int) ((millisUntilFinished + 999) / 1000);
                setText(getContext().getString(com.zensalia.rubik.R.string.count_down_resend, left));
            }

            @Override
            public void onFinish() {
                stopCountDown();
            }
        };
        timer.start();
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
            setEnabled(true);
        }
        super.onDetachedFromWindow();
    }
}
