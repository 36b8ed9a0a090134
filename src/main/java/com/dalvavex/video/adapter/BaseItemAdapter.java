package com.dalvavex.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Two modes: one layoutId for every row, or an ItemTypeProvider that chooses the layout and view
 * type per row. In provider mode layoutId is -1 and never read.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {
	protected final Context context;
	private final int layoutId;
	protected List<T> items;
	private ItemTypeProvider<T> typeDelegate;
	
	/**
	 * items stays null until setItems, and getCount reports 0.
	 */
	public BaseItemAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public BaseItemAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.items = datas;
		this.layoutId = layoutId;
	}

	protected BaseItemAdapter(Context context, ItemTypeProvider<T> typeDelegate) {
		this.context = context;
		this.layoutId = -1;
		this.typeDelegate = typeDelegate;
	}

	public BaseItemAdapter(Context context, List<T> datas, ItemTypeProvider<T> typeDelegate) {
		this.context = context;
		this.items = datas;
		this.layoutId = -1; // unused
		this.typeDelegate = typeDelegate;
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list reference without copying. Later edits to that list show up on the
	 * next notifyDataSetChanged.
	 */
	public void setItems(List<T> datas) {
		beforeDataChange();
		this.items = datas;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object passed in, so the caller's list is cleared too. beforeDataChange
	 * runs even when items is null, but notify happens only when it is not.
	 */
	public void clear() {
		beforeDataChange();
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	protected void beforeDataChange() {
		// sub class override it if needed
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param position
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public T getItem(int position) {
		// Returns null only when items is null; an out-of-range position throws from List.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The provider must return types from 0 to getViewTypeCount() - 1, as BaseAdapter
		// requires.
		return typeDelegate != null ? typeDelegate.getItemViewType(position, getItem(position)) :
				super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return typeDelegate != null ? typeDelegate.getViewTypeCount() :
				super.getViewTypeCount();
	}

	public abstract void bindView(ViewHolder holder, T item);

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the layout file. You
	 * can also create an instance of View directly and apply layout parameters
	 * by calling <code>View.setLayoutParams(LayoutParams)</code>.
	 * <p>
	 * 1. The parent View can first store a tag with the
	 * <code>View.setTag(int, Object)</code>, where <code>int</code> is an ID
	 * defined in your <code>values/ids.xml</code> file.
	 * <p>
	 * 2. Later, you can call <code>View.getTag(int)</code> to retrieve the tag
	 * and decide whether the user has scrolled to fast and the new View should
	 * bind data for a new item.
	 *
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view. Heterogeneous
	 *            lists can specify their number of view types, so that this View is
	 *            always of the right type (see {@link #getViewTypeCount()} and
	 *            {@link #getItemViewType(int)}).
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = getViewHolder(position, convertView, parent);
		bindView(holder, getItem(position));
		return holder.getItemView();
	}

	/**
	 * In provider mode the layout is chosen per position; ViewHolder.get inflates again when the
	 * recycled view's layoutId differs.
	 */
	protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		return typeDelegate != null ?
				ViewHolder.get(context, convertView, parent, typeDelegate.getLayoutId(position, getItem(position)), position) :
				ViewHolder.get(context, convertView, parent, layoutId, position);
	}
}
