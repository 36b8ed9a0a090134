package com.zensalia.rubik.view.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView with ScrollMode Page.
 */
public class PageRecyclerView extends RecyclerView {

	/** 面板Context */
	private Context context = null;

	/** 分页适配器 */
	private PageAdapter adapter = null;

	/** 保存滚动距离 */
	private float dragDistance = 0.0F;

	/** 累计的水平滚动偏移 */
	private float totalScrollX = 0.0F;

	/** 画面显示行数 */
	private int columns = 1;

	/** 画面显示列数 */
	private int rows = 3;

	/** view(dataList set) page count */
	private int pageCount = 0;

	/** view(dataList set) current page */
	private int currentPage = 1;

	/** RecyclerView  edge margin */
	private int pageMargin = 0;

	/** set current scrolled position to find correct item */
	private int currentItemPosition = 0;

	/** detect drag and fling state */
	private int scrollState = SCROLL_STATE_IDLE;

	/** threshold for page snapping, a third of the measured width */
	private int edgeThreshold;

	/** custom layout manager for recyclerView ,with wrap_content support */
	private AutoGridLayoutManager layoutManager;

	/**
	 * 基本构造器
	 *
	 * @param context view的Context
	 */
	public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 继承构造器
	 *
	 * @param context view的Context
	 */
	public PageRecyclerView(Context context) {
		this(context, null);
	}

	/**
	 * 继承构造器
	 *
	 * @param context view的Context
	 * @param attrs 保存属性集合的引用
	 */
	public PageRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化
	 *
	 * @param context view的Context
	 */
	private void init(Context context) {
		this.context = context;
		// orientation 0: horizontal
		this.layoutManager = new AutoGridLayoutManager(this.context, columns, 0, false);
		setLayoutManager(this.layoutManager);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * 设置显示格子(行数 x 列数)
	 *
	 * @param rowsSet 行数
	 * @param columnsSet 列数
	 */
	public void setGridSize(int rowsSet, int columnsSet) {
		this.columns = rowsSet <= 0 ? this.columns : rowsSet;
		this.rows = columnsSet <= 0 ? this.rows : columnsSet;
		// orientation 0: horizontal
		this.layoutManager = new AutoGridLayoutManager(this.context, this.columns, 0, false);
		setLayoutManager(this.layoutManager);
	}

	/**
	 * 设置内容边距
	 *
	 * @param margin 边距
	 */
	public void setPageMargin(int margin) {
		this.pageMargin = margin;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		edgeThreshold = getMeasuredWidth() / 3;
	}

	/** {@inheritDoc} */
	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (PageAdapter) adapter;
		if (this.adapter != null) {
			refreshPageCount();
		}

	}


	/** calculate new page count after dataList set changed  */
	private void refreshPageCount() {
		int newPageCount = (int) Math.ceil((double) adapter.items.size() / (columns * rows));
		if (newPageCount != pageCount) {
			if (newPageCount < pageCount && currentPage == pageCount) {
				currentPage = newPageCount;
				smoothScrollBy(-getWidth(), 0);
			}
			pageCount = newPageCount;
		}
		layoutManager.setPageCount(newPageCount);
	}

	/**
	 * 状态变化
	 *
	 * @param state 滚动状态
	 */
	@Override
	public void onScrollStateChanged(int state) {
		switch (state) {
			case SCROLL_STATE_IDLE: {//停止动画时
				if (dragDistance != 0) {
					scrollState = SCROLL_STATE_IDLE;
					if (dragDistance < 0) {
						currentPage = (int) Math.ceil(totalScrollX / getWidth());
						if (currentPage * getWidth() - totalScrollX < edgeThreshold) {
							currentPage = currentPage + 1;
						}
					} else {
						currentPage = (int) Math.ceil(totalScrollX / getWidth()) + 1;
						if (currentPage <= pageCount) {
							if ((totalScrollX - (currentPage - 2) * getWidth()) < edgeThreshold) {
								currentPage = currentPage - 1;
							}
						} else {
							currentPage = pageCount;
						}
					}
					smoothScrollBy((int) ((currentPage - 1) * getWidth() - totalScrollX), 0);
					dragDistance = 0;
				}
				break;
			}
			case SCROLL_STATE_DRAGGING: {//拖动发生变化
				scrollState = SCROLL_STATE_DRAGGING;
				break;
			}
			case SCROLL_STATE_SETTLING: {//动画执行中
				scrollState = SCROLL_STATE_SETTLING;
				break;
			}
		}
		super.onScrollStateChanged(state);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		totalScrollX += dx;
		if (scrollState == SCROLL_STATE_DRAGGING) {
			dragDistance += dx;
		}
		super.onScrolled(dx, dy);
	}

	/**
	 * adapter with pager feature
	 */
	public class PageAdapter extends Adapter<RecyclerView.ViewHolder> {

		/** 面板数据源 */
		private List<?> items = null;

		/** item click event listener */
		private PageItemListener listener = null;

		/** item width for each cell ,offset not included (offset only for horizontal paging)  */
		private int itemWidth = 0;

		/** proxy item count for horizontal paging, cover all blank gap */
		private int itemCount = 0;

		/**
		 * 默认构造器
		 *
		 * @param items 面板数据源
		 * @param listener 注册监听器
		 */
		public PageAdapter(List<?> items, PageItemListener listener) {
			this.items = items;
			this.listener = listener;
			itemCount = this.items.size() + columns * rows;
		}

		/**
		 * 创建View
		 *
		 * @param parent view的parent
		 * @param viewType view的类型
		 * @return view对象的一个实例
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			if (itemWidth <= 0) {//计算格子大小
				itemWidth = (parent.getWidth() - pageMargin * 2) / rows;
			}
			RecyclerView.ViewHolder viewHolder = this.listener.onCreateViewHolder2(parent, viewType);

			//measure to get the height of item
			viewHolder.itemView.measure(0, 0);
			viewHolder.itemView.getLayoutParams().width = itemWidth;
			viewHolder.itemView.getLayoutParams().height = viewHolder.itemView.getMeasuredHeight();

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			if (rows == 1) {
				//set margin for each item
				holder.itemView.getLayoutParams().width = itemWidth + pageMargin * 2;
				holder.itemView.setPadding(pageMargin, 0, pageMargin, 0);
			} else {
				//set margin for the first and last columns of a page
				int positionInPage = position % (columns * rows);
				if (positionInPage < columns) {
					holder.itemView.getLayoutParams().width = itemWidth + pageMargin;
					holder.itemView.setPadding(pageMargin, 0, 0, 0);
				} else if (positionInPage >= columns * rows - columns) {
					holder.itemView.getLayoutParams().width = itemWidth + pageMargin;
					holder.itemView.setPadding(0, 0, pageMargin, 0);
				} else {
					holder.itemView.getLayoutParams().width = itemWidth;
					holder.itemView.setPadding(0, 0, 0, 0);
				}
			}

			//calculate the correct position for item in page
			updateCurrentPosition(position);

			holder.itemView.setTag(currentItemPosition);

			attachClickListeners(holder);

			//if true ,use dataList real data to attach dataList to view
			//if false , keep view for empty page placeholder
			if (currentItemPosition < items.size()) {//true
				holder.itemView.setVisibility(View.VISIBLE);
				listener.onBindViewHolder2(holder, currentItemPosition);
			} else {//false
				holder.itemView.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		/**
		 * calculate the correct position for item in page
		 *
		 * @param position int
		 */
		private void updateCurrentPosition(int position) {
			// map the layout position (filled column by column) to the data index (row by row) of a page
			int positionInPage = position % (columns * rows);
			currentItemPosition = position - positionInPage + (positionInPage % columns) * rows + positionInPage / columns;
		}

		/**
		 * attach dataList click listener
		 *
		 * @param viewHolder RecyclerView.ViewHolder
		 */
		private void attachClickListeners(RecyclerView.ViewHolder viewHolder) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(v, (int) v.getTag());
				}
			});
			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					listener.onItemLongClick(v, (int) v.getTag());
					return true;
				}
			});

		}

		/**
		 * 删除某一项数据
		 *
		 * @param position the position of the item
		 */
		public void removeItem(int position) {
			if (position < items.size()) {
				items.remove(position);
				itemCount = itemCount - 1;
				notifyItemRemoved(position);
				notifyItemRangeChanged((currentPage - 1) * columns * rows, currentPage * columns * rows);
				refreshPageCount();
			}
		}
	}

	/**
	 * item click listener
	 * <p/>
	 * 面板单击监听器
	 */
	public interface PageItemListener {

		RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType);

		/**
		 * 为面板绑定数据时会调用这个方法
		 *
		 * @param viewHolder 被绑定数据的ViewHolder
		 * @param position 在数据源中的位置
		 */
		void onBindViewHolder2(ViewHolder viewHolder, int position);

		/**
		 * 该方法会对单击事件进行响应
		 *
		 * @param v 触发面板被单击的view对象
		 * @param index 触发单击的面板在GridView中的位置
		 */
		public void onItemClick(View v, int index);


		/**
		 * 该方法会对长按事件进行响应
		 *
		 * @param v 触发面板被长单击的view对象
		 * @param position 触发长单击的面板在GridView中的位置
		 */
		public void onItemLongClick(View v, int position);
	}

}
