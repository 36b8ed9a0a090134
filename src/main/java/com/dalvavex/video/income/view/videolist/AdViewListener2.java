package com.dalvavex.video.income.view.videolist;

/**
 * Told when the user closes a list ad (by "not interested"), so the list can drop its card.
 */
public interface AdViewListener2 {

    void onAdClose();
}
