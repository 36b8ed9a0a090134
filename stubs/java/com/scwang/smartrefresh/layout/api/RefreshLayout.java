/*
 * Replacement for SmartRefreshLayout's refresh layout interface
 * (com.scwang.smartrefresh.layout.api.RefreshLayout), a widget library no registry serves.
 * Only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the running refresh: the refresh indicator goes away. */
    RefreshLayout finishRefresh();
}
