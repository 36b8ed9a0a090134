package com.dalvavex.video.widget;

/**
 * A countdown that ticks on the main thread, for the timed items of the detail list. Subclasses
 * say what happens on each tick and at the end; cancel() stops it.
 */
public abstract class CountdownTimer extends android.os.CountDownTimer {

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
