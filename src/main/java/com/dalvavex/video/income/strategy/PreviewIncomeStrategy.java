package com.dalvavex.video.income.strategy;

/**
 * The short ad shown while a video is previewed: 5 seconds, skippable at once, and its end is
 * reported as finished so the player goes on by itself.
 */
public class PreviewIncomeStrategy implements IncomeStrategy {

    private static final int DURATION_SECONDS = 5;

    @Override
    public int getDurationSeconds() {
        return DURATION_SECONDS;
    }

    @Override
    public int getSkipAfterSeconds() {
        return 0;
    }

    @Override
    public boolean closeWhenFinished() {
        return false;
    }
}
