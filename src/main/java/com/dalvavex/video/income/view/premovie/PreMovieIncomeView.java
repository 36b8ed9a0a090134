/*
 * Runs one ad at a time in the player. showIncome stops any earlier countdown, binds the ad and
 * posts tick every second. tick counts elapsedSeconds up to the strategy's duration, then hides
 * the view and reports a close or a finish. The countdown is stopped by clearing running and
 * removing the posted tick; stop() does both, and is reached from showIncome, skip, close, any
 * non-visible setVisibility and detaching. The skip button follows the same
 * elapsed-versus-skip-after rule in updateCountdown and in onClick.
 */
package com.dalvavex.video.income.view.premovie;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.strategy.IncomeStrategy;
import com.dalvavex.video.sdk.IncomeData;

/**
 * The ad shown in the player before (or while previewing) a video: the ad's image and title with a
 * countdown. The strategy sets the time, when skipping is allowed and how the end is reported; a
 * tap on the image opens the ad. An ad without an image fails at once.
 */
public class PreMovieIncomeView extends FrameLayout implements View.OnClickListener {

    /**
     * One countdown step; the countdown shows whole seconds left.
     */
    private static final long TICK_MS = 1000L;

    private SimpleDraweeView imageView;
    private TextView titleView;
    private TextView countdownView;
    private TextView skipView;

    private IncomeData incomeData;
    private IncomeStrategy strategy;
    private PreMovieAdListener adViewListener;
    /**
     * Seconds of the current ad counted so far; showIncome resets it.
     */
    private int elapsedSeconds;
    /**
     * Checked by tick, so a tick that runs after stop() does nothing and posts nothing.
     */
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Counts before checking; with a 5 second duration the screen shows 5, 4, 3, 2, 1, and
            // the fifth tick, at about 5 s, ends the ad without showing 0.
            elapsedSeconds++;
            if (elapsedSeconds >= strategy.getDurationSeconds()) {
                // setVisibility(GONE) also calls stop(), so no further tick is posted.
                setVisibility(GONE);
                if (adViewListener != null) {
                    // NormalIncomeStrategy makes the end an onAdClose, PreviewIncomeStrategy an
                    // onAdFinish.
                    if (strategy.closeWhenFinished()) {
                        adViewListener.onAdClose();
                    } else {
                        adViewListener.onAdFinish();
                    }
                }
                return;
            }
            updateCountdown();
            postDelayed(this, TICK_MS);
        }
    };

    public PreMovieIncomeView(Context context) {
        this(context, null);
    }

    public PreMovieIncomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.premovie_income_view, this, true);
        imageView = (SimpleDraweeView) findViewById(R.id.premovie_image);
        titleView = (TextView) findViewById(R.id.premovie_title);
        countdownView = (TextView) findViewById(R.id.premovie_countdown);
        skipView = (TextView) findViewById(R.id.premovie_skip);
        imageView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        findViewById(R.id.premovie_close).setOnClickListener(this);
    }

    public void setAdViewListener(PreMovieAdListener listener) {
        this.adViewListener = listener;
    }

    /**
     * Shows the ad and starts its countdown. fullScreen makes the countdown larger for the full
     * screen player.
     */
    public void showIncome(IncomeData data, boolean fullScreen, IncomeStrategy strategy) {
        // Cancels a countdown left from a previous ad before its state is replaced.
        stop();
        this.incomeData = data;
        this.strategy = strategy;
        this.elapsedSeconds = 0;
        if (data == null || TextUtils.isEmpty(data.getContentImgUrl())) {
            setVisibility(GONE);
            // Posted, so the caller has set its listener before the failure is reported.
            post(new Runnable() {
                @Override
                public void run() {
                    if (adViewListener != null) {
                        adViewListener.onAdFail();
                    }
                }
            });
            return;
        }
        setVisibility(VISIBLE);
        ImageLoader.load(imageView, data.getContentImgUrl());
        titleView.setText(data.getTitle());
        // Bigger countdown text in full screen: 16 sp against 12 sp.
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fullScreen ? 16 : 12);
        updateCountdown();
        // A show is reported only for an ad with an image, before the first tick.
        data.OnAdShow(this);
        running = true;
        postDelayed(tick, TICK_MS);
    }

    private void updateCountdown() {
        // E.g. duration 15 and elapsed 3 show 12 left; under NormalIncomeStrategy skip stays
        // disabled and half transparent until elapsed reaches 5.
        int left = strategy.getDurationSeconds() - elapsedSeconds;
        countdownView.setText(getContext().getString(R.string.premovie_countdown, left));
        boolean canSkip = elapsedSeconds >= strategy.getSkipAfterSeconds();
        skipView.setEnabled(canSkip);
        skipView.setAlpha(canSkip ? 1f : 0.5f);
    }

    private void stop() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.premovie_image) {
            if (incomeData != null && getContext() instanceof Activity) {
                incomeData.OnAdClick((Activity) getContext(), v);
            }
        } else if (id == R.id.premovie_skip) {
            // Checked again here because the button's enabled state changes only on each tick.
            if (strategy != null && elapsedSeconds >= strategy.getSkipAfterSeconds()) {
                stop();
                setVisibility(GONE);
                if (adViewListener != null) {
                    adViewListener.onAdSkip();
                }
            }
        } else if (id == R.id.premovie_close) {
            stop();
            setVisibility(GONE);
            if (incomeData != null) {
                // Close, unlike skip or the timed end, also reports the close to the ad itself.
                incomeData.OnAdCloseed();
            }
            if (adViewListener != null) {
                adViewListener.onAdClose();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any hiding, including by a caller, stops the countdown; showing the view again does not
        // restart it, only showIncome does.
        if (visibility != VISIBLE) {
            stop();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any pending tick when the view leaves its window.
        stop();
        super.onDetachedFromWindow();
    }
}
