/*
 * Measures a linear RecyclerView by measuring every adapter row on each measure pass. onMeasure
 * walks all positions and calls measureScrapChild for each one. measureScrapChild fetches the
 * row's view from the recycler, measures it with its margins, writes the size into the shared
 * measuredDimension pair and recycles the view. onMeasure then adds the rows up along the
 * orientation, keeps the largest size across it, adds padding, and lets an EXACTLY spec override
 * either side.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A LinearLayoutManager whose RecyclerView, when not given an exact size, is as large as all of
 * its rows together (the list then scrolls with the page around it, not by itself).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch output of measureScrapChild, reused for every row: index 0 holds the row's width
     * plus left and right margins, and index 1 its height plus top and bottom margins. onMeasure
     * must read it right after each call, before the next row overwrites it.
     */
    private final int[] measuredDimension = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // Each row is fetched, bound and measured on every pass, so the cost grows with the item
        // count. Example, vertical: rows of height 40, 60 and 50 with widths 100, 120 and 90 give
        // height 150 and width 120 before padding.
        for (int i = 0; i < state.getItemCount(); i++) {
            // Rows are measured against the list's size across, and unbounded along, the list.
            if (getOrientation() == HORIZONTAL) {
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec);
            } else {
                measureScrapChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            if (getOrientation() == HORIZONTAL) {
                width += measuredDimension[0];
                height = Math.max(height, measuredDimension[1]);
            } else {
                height += measuredDimension[1];
                width = Math.max(width, measuredDimension[0]);
            }
        }
        // Padding is added once around the summed rows, e.g. height 150 with top and bottom
        // padding of 8 each becomes 166.
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Only an EXACTLY spec replaces the computed size; under AT_MOST or UNSPECIFIED the summed
        // size is reported as it stands.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec) {
        // Reset first so the early return below leaves a zero-size row instead of the previous
        // row's numbers.
        measuredDimension[0] = 0;
        measuredDimension[1] = 0;
        View view;
        try {
            view = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            // The adapter changed under the measure pass; the row is counted as empty.
            return;
        }
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        // getChildMeasureSpec combines the parent spec, the list's padding and the row's own
        // layout width or height, so match_parent and wrap_content rows resolve as they would in a
        // ViewGroup.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                getPaddingLeft() + getPaddingRight(), p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                getPaddingTop() + getPaddingBottom(), p.height);
        view.measure(childWidthSpec, childHeightSpec);
        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
        // Returns the view to the recycler for reuse.
        recycler.recycleView(view);
    }
}
