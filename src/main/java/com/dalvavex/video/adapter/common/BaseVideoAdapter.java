package com.dalvavex.video.adapter.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: one layout for every row, or a
 * {@link ViewTypeProvider} that picks a view type per row and a layout per view type. Subclasses
 * bind a row in {@link #onBindItem(ItemHolder, Object, int)}.
 */
public abstract class BaseVideoAdapter<T> extends RecyclerView.Adapter<ItemHolder> {

    /** Chooses a row's view type and the layout of each view type. */
    public interface ViewTypeProvider<T> {
        int getLayoutId(int viewType);

        int getViewType(int position, T item);
    }

    protected final Context context;
    protected List<T> items = new ArrayList<>();
    private final int layoutId;
    private final ViewTypeProvider<T> viewTypeProvider;

    public BaseVideoAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.viewTypeProvider = null;
    }

    public BaseVideoAdapter(Context context, ViewTypeProvider<T> viewTypeProvider) {
        this.context = context;
        this.layoutId = -1;
        this.viewTypeProvider = viewTypeProvider;
    }

    /**
     * Shows the given list. The list itself is kept (not copied), so later changes to it show after
     * a notify call.
     */
    public void setItems(List<T> list) {
        items = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (viewTypeProvider != null) {
            return viewTypeProvider.getViewType(position, items.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewTypeProvider != null ? viewTypeProvider.getLayoutId(viewType) : layoutId;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        onBindItem(holder, items.get(position), position);
    }

    public abstract void onBindItem(ItemHolder holder, T item, int position);
}
