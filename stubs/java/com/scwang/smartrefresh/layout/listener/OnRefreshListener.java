/*
 * Replacement for SmartRefreshLayout's refresh listener
 * (com.scwang.smartrefresh.layout.listener.OnRefreshListener), a widget library no registry serves.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** The user pulled to refresh; call finishRefresh() on the layout when done. */
    void onRefresh(RefreshLayout refreshLayout);
}
