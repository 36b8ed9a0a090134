package com.zensalia.rubik.view.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 wrap_content support in RecyclerView.GridLayoutManager
 */
public class AutoGridLayoutManager extends GridLayoutManager {

    /**
     * Save page count for current RecyclerView
     */
    private int pageCount;

    /**
     * measured width, taken from the width spec
     */
    private int measuredWidth = 0;

    /**
     * measured height, cached once the first item has been measured
     */
    private int measuredHeight = 0;


    public AutoGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    public AutoGridLayoutManager(final Context context, final int spanCount, final int orientation, final boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public AutoGridLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);


    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * measure wrap content height for RecyclerView
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        if (measuredHeight <= 0 && state.getItemCount() > 0) {

            // check an view from recycler
            View view = recycler.getViewForPosition(0);
            if (view != null) {

                measureChild(view, widthSpec, heightSpec);


                measuredWidth = View.MeasureSpec.getSize(widthSpec);
                measuredHeight = view.getMeasuredHeight() * getSpanCount();

            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Disable scrolling if there is only one page
        int orientationDelta = 0;
        if (pageCount > 1) {
            orientationDelta = super.scrollHorizontallyBy(dx, recycler, state);
        }
        return orientationDelta;
    }


}
