package com.zensalia.rubik.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.zensalia.rubik.adapter.RecyclerBaseAdapter;

/**
 * A RecyclerView for a RecyclerBaseAdapter with the load-more footer enabled: when the footer (the
 * adapter's last row) comes into view, the adapter's load-more listener is called once. It is
 * called again only after the footer has left the view, e.g. once the next page has been added.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private boolean footerShown = false;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter adapter = getAdapter();
        if (!(adapter instanceof RecyclerBaseAdapter)) {
            return;
        }
        RecyclerBaseAdapter baseAdapter = (RecyclerBaseAdapter) adapter;
        boolean showing = baseAdapter.isLoadMoreEnabled()
                && baseAdapter.getItemCount() > 0
                && findLastVisiblePosition() == baseAdapter.getItemCount() - 1;
        if (showing && !footerShown && baseAdapter.getLoadMoreListener() != null) {
            footerShown = true;
            baseAdapter.getLoadMoreListener().onLoadMore();
        } else if (!showing) {
            footerShown = false;
        }
    }

    private int findLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int last = NO_POSITION;
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        return NO_POSITION;
    }
}
