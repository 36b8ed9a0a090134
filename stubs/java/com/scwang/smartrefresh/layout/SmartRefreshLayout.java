/*
 * Replacement for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout), a
 * pull-to-refresh widget library no registry serves. A SwipeRefreshLayout around its content:
 * pulling down shows the refresh indicator and calls the OnRefreshListener with this layout;
 * finishRefresh() hides the indicator again.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener called when the user pulls to refresh. (Fully qualified: inside this class the
     * simple name is SwipeRefreshLayout's own OnRefreshListener.)
     */
    public SmartRefreshLayout setOnRefreshListener(
            final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) null);
        } else {
            super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listener.onRefresh(SmartRefreshLayout.this);
                }
            });
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
