/*
 * Shows an inner RecyclerView adapter's rows and then footer views after them. Positions below the
 * inner count go to the inner adapter; later positions are footers, whose view type is
 * FOOTER_TYPE_BASE plus the footer's index, so onCreateViewHolder can look the footer view up from
 * the type alone. An observer on the inner adapter passes each change on with the same positions.
 * Footers are set to span all columns of a staggered grid when attached.
 */
package com.dalvavex.video.adapter.common.wrapper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an inner adapter's rows followed by footer views (a "load more" row). Footers take the
 * full width in a staggered grid. Changes notified on the inner adapter are passed on.
 */
public class WrapperAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types from here on are footers: FOOTER_TYPE_BASE + footer index. */
    private static final int FOOTER_TYPE_BASE = 100000;

    private final A inner;
    private final List<View> footers = new ArrayList<>();

    public WrapperAdapter(A inner) {
        this.inner = inner;
        // Inner positions can be forwarded unchanged because the inner rows hold positions 0 to
        // n-1 here too, ahead of every footer.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is sent one row at a time: moving 2 rows from 3 to 7 notifies 3 to
                // 7, then 4 to 8.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    public A getInnerAdapter() {
        return inner;
    }

    public void addFooterView(View footer) {
        if (footer != null && !footers.contains(footer)) {
            footers.add(footer);
            // The new footer is the last row: with 10 inner rows and this as the first footer, it
            // is inserted at 10.
            notifyItemInserted(inner.getItemCount() + footers.size() - 1);
        }
    }

    private boolean isFooter(int position) {
        return position >= inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            // With 10 inner rows, position 11 gives type 100001, the second footer; inner view
            // types must stay below FOOTER_TYPE_BASE or they are taken for footers.
            return FOOTER_TYPE_BASE + position - inner.getItemCount();
        }
        return inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE_BASE) {
            View footer = footers.get(viewType - FOOTER_TYPE_BASE);
            // A view can have only one parent, so a footer still held by an earlier parent is
            // taken out before it becomes this holder's item view.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows are not bound; they show whatever their views already hold.
        if (!isFooter(position)) {
            inner.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (isFooter(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
