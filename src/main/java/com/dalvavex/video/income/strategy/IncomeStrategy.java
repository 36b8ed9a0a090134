package com.dalvavex.video.income.strategy;

/**
 * How a pre-movie ad runs: how long it shows, from when it may be skipped, and whether it ends by
 * closing itself (so the video starts) or by reporting that it finished.
 */
public interface IncomeStrategy {

    /** Seconds the ad shows. */
    int getDurationSeconds();

    /** Seconds after which the skip button works. */
    int getSkipAfterSeconds();

    /** True when the ad's end counts as closing it. */
    boolean closeWhenFinished();
}
