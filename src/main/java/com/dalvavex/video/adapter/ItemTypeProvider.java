package com.dalvavex.video.adapter;

/**
 * Chooses, per row of a {@link BaseItemAdapter}, the row's layout and its view type.
 */
public interface ItemTypeProvider<T> {

    /** The layout resource of the row at position holding item. */
    int getLayoutId(int position, T item);

    /** The view type of the row at position holding item, from 0 to getViewTypeCount() - 1. */
    int getItemViewType(int position, T item);

    int getViewTypeCount();
}
