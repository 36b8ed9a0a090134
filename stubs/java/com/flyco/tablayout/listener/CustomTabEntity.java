/*
 * Replacement for FlycoTabLayout's tab entry (com.flyco.tablayout.listener.CustomTabEntity), a
 * widget library no registry serves: a tab's title and icons (0 = no icon).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
