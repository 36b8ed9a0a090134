/*
 * Replacement for FlycoTabLayout's tab listener (com.flyco.tablayout.listener.OnTabSelectListener),
 * a widget library no registry serves.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab other than the current one was tapped and is now current. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
