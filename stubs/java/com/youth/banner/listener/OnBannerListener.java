/*
 * Replacement for youth Banner's click listener (com.youth.banner.listener.OnBannerListener), a
 * widget library no registry serves.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** The page at position (0-based, in the order of setImages) was clicked. */
    void OnBannerListener(int position);
}
