package com.dalvavex.video.income.view.premovie;

/**
 * How a pre-movie ad ended: it ran its time (finish), the user skipped it, it could not be shown
 * (fail), or it was closed.
 */
public interface PreMovieAdListener {

    void onAdFinish();

    void onAdSkip();

    void onAdFail();

    void onAdClose();
}
