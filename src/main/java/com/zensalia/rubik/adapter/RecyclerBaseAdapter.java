/*
 * Base for list adapters: it keeps the data in a list, can append a load-more footer after the
 * data, and can show a single empty-state cell in place of an empty list. Subclasses supply only
 * item holders and binding. Their view types are shifted by 100 so they never clash with the empty
 * (0) and footer (1) types. Each mutation method changes the list and then notifies RecyclerView
 * at positions that account for the footer.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensalia.rubik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerBaseAdapter  RecyclerView基础适配器
 */
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter {

	protected LayoutInflater inflater;

	private int emptyLayoutRes;
	private int loadMoreLayoutRes;

	/**
	 * Example: a subclass type of 0 becomes 100, so it cannot collide with TYPE_EMPTY or
	 * TYPE_LOAD_MORE.
	 */
	private final static int TYPE_DATA_OFFSET = 100;
	private final static int TYPE_EMPTY = 0;
	private final static int TYPE_LOAD_MORE = 1;

	public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

	private boolean showEmpty = false;
	// loadMoreEnabled表示脚布局是否存在（而不是显示/隐藏）
	private boolean loadMoreEnabled = false;

	//  数据源
	private List<T> items;

	private OnItemClickListener itemClickListener;

	private View headerView;

	public RecyclerBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		emptyLayoutRes = R.layout.item_default_empty;
		loadMoreLayoutRes = R.layout.item_load_more;
		items = new ArrayList<>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_EMPTY) {
			// A view set through setHeaderView replaces the default empty layout for the
			// empty-state cell.
			View view = headerView != null ? headerView : inflater.inflate(emptyLayoutRes, parent, false);
			return new DefaultViewHolder(view);
		} else if (viewType == TYPE_LOAD_MORE) {
			View loadMoreView = inflater.inflate(loadMoreLayoutRes, parent, false);
			return new DefaultViewHolder(loadMoreView);
		} else {
			return onCreateItemViewHolder(parent, viewType - 100);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Empty and footer cells are DefaultViewHolder instances and get neither binding nor the
		// click listener.
		if (!(holder instanceof DefaultViewHolder)) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getPosition();
					// A position of -1 means the holder is no longer in the adapter, for example
					// after its item was removed.
					if (itemClickListener != null && pos != -1) {
						itemClickListener.onItemClick(holder);
					}
				}
			});
			onBindItemViewHolder(holder, position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int dataCount = getDataCount();
		// The empty state wins over the footer: with showEmpty on and no data, position 0 is the
		// empty cell even if load-more is enabled.
		boolean showingEmpty = showEmpty && dataCount == 0;
		boolean showingLoadMore = loadMoreEnabled && position == dataCount;
		if (showingEmpty) {
			return TYPE_EMPTY;
		} else if (showingLoadMore) {
			return TYPE_LOAD_MORE;
		}
		return getDataViewType(position) + TYPE_DATA_OFFSET;
	}

	public int getDataViewType(int position) {
		return 0;
	}

	@Override
	public int getItemCount() {
		int dataCount = getDataCount();
		// Example: 5 items with load-more enabled give 6, and position 5 is the footer. With 0
		// items and showEmpty on, the count is 1.
		boolean showingEmpty = dataCount == 0 && showEmpty;
		if (showingEmpty) {
			return 1;
		}
		return dataCount + (loadMoreEnabled ? 1 : 0);
	}

	public int getDataCount() {
		return items.size();
	}

	private OnLoadMoreListener loadMoreListener;

	public void setLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public OnLoadMoreListener getLoadMoreListener() {
		return loadMoreListener;
	}

	public void setShowEmpty(boolean showEmpty) {
		this.showEmpty = showEmpty;
		if (getDataCount() == 0) {
			notifyDataSetChanged();
		}
	}

	//设置加载更多脚布局是否显示
	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		boolean previouslyShowing = this.loadMoreEnabled;
		this.loadMoreEnabled = loadMoreEnabled;
		if (!previouslyShowing && this.loadMoreEnabled) {
			// Enabling adds the footer as the new last row: 5 items give a count of 6, so position
			// 5 is inserted. Disabling leaves a count of 5, which is the index the footer had.
			notifyItemInserted(getItemCount() - 1);
		} else if (previouslyShowing && !this.loadMoreEnabled) {
			notifyItemRemoved(getItemCount());
		}
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public List<T> getItems() {
		return items;
	}

	public void addItems(List<T> items) {
		this.items.addAll(items);
		// Equal sizes mean the list was empty before, when the empty cell may have been showing,
		// so the whole list is redrawn instead of a range insert.
		if (this.items.size() == items.size()) {
			notifyDataSetChanged();
		} else {
			// Example: 4 old items plus 3 added, with the footer on, give a count of 8, so the
			// range starts at 8 - 3 - 1 = 4.
			notifyItemRangeInserted(getItemCount() - items.size() - (loadMoreEnabled ? 1 : 0), items.size());
		}
	}

	public void addItem(T item) {
		this.items.add(item);
		if (this.items.size() == 1) {
			notifyDataSetChanged();
		} else {
			notifyItemInserted(getItemCount() - 1);
		}
	}

	public int indexOfItem(T item) {
		return items.indexOf(item);
	}

	//在position位置插入item
	public void insertItem(int position, T item) {
		// The position may equal the size, which appends; anything larger throws before the list
		// is changed.
		if (position > this.items.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		this.items.add(position, item);
		if (this.items.size() == 1) {
			notifyDataSetChanged();
		} else {
			notifyItemInserted(position);
		}
	}

	//在position位置插入items
	public void insertItems(int position, List<T> items) {
		if (position > this.items.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		this.items.addAll(position, items);
		if (this.items.size() == items.size()) {
			notifyDataSetChanged();
		} else {
			notifyItemRangeInserted(position, items.size());
		}
	}

	public void removeItem(T item) {
		int pos = indexOfItem(item);
		// An item not in the list gives index -1, which List.remove rejects with an exception.
		items.remove(pos);
		notifyDataSetChanged();
	}

	public void removeItemAt(int position) {
		removeItemSilently(position);
		notifyDataSetChanged();
	}

	/**
	 * No change notice is sent, so the caller must notify the RecyclerView afterwards.
	 */
	public void removeItemSilently(int position) {
		items.remove(position);
	}

	public void clear() {
		this.items.clear();
		// The footer is turned off before the full refresh, so an emptied list does not keep its
		// load-more row.
		setLoadMoreEnabled(false);
		notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		if (this.items.size() != items.size()) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		} else {
			// With equal sizes the caller's list is kept by reference, so later changes the caller
			// makes to it show up here. With other sizes, its entries are copied into the
			// adapter's own list.
			this.items = items;
			notifyDataSetChanged();
		}
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	protected void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public interface OnItemClickListener {
		void onItemClick(RecyclerView.ViewHolder holder);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static class DefaultViewHolder extends RecyclerView.ViewHolder {
		public DefaultViewHolder(View itemView) {
			super(itemView);
		}
	}

}
