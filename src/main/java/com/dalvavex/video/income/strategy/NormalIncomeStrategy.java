package com.dalvavex.video.income.strategy;

/**
 * The ad before a video starts: 15 seconds, skippable after 5, and its end starts the video.
 */
public class NormalIncomeStrategy implements IncomeStrategy {

    private static final int DURATION_SECONDS = 15;
    private static final int SKIP_AFTER_SECONDS = 5;

    @Override
    public int getDurationSeconds() {
        return DURATION_SECONDS;
    }

    @Override
    public int getSkipAfterSeconds() {
        return SKIP_AFTER_SECONDS;
    }

    @Override
    public boolean closeWhenFinished() {
        return true;
    }
}
