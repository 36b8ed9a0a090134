/*
 * Shows middle-level labels as image-and-name cells, loading each label image from its URL with
 * Glide. Clicks on a cell's container go to the listener set through setItemClickListener2. That
 * listener is separate from the whole-row listener that RecyclerBaseAdapter installs.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.LabelInfo;

import java.text.SimpleDateFormat;

/**
 * 标签分类：中层标签
 */
public class MiddleLabelAdapter extends RecyclerBaseAdapter<LabelInfo> {

	private Context context;

	private OnItemClickListener itemClickListener2;

	private SimpleDateFormat dateFormat;

	public MiddleLabelAdapter(Context context) {
		super(context);
		this.context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_label_middle, parent, false);
		return new ProductViewHolder(view);
	}

	@Override public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		ProductViewHolder productViewHolder = (ProductViewHolder) holder;
		LabelInfo labelInfo = getItem(position);

		// Glide is tied to the adapter's context and loads into the holder's ImageView, so a
		// recycled cell's earlier request on that view is replaced by this one.
		Glide.with(context)
				.load(labelInfo.label_img)
				.into(productViewHolder.productImage);

		productViewHolder.productName.setText(labelInfo.label_name);
		// The holder itself is passed rather than the bound position, so the listener can read the
		// holder's current position at click time. setItemClickListener2 must be called before any
		// click, because the listener is used without a null check.
		productViewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				itemClickListener2.onItemClick(holder);
			}
		});

	}

	public void setItemClickListener2(OnItemClickListener itemClickListener) {
		this.itemClickListener2 = itemClickListener;
	}

	private static class ProductViewHolder extends RecyclerView.ViewHolder {
		LinearLayout layoutProduct;
		ImageView productImage;
		TextView productName;
		FrameLayout container;

		public ProductViewHolder(View itemView) {
			super(itemView);
			productImage = (ImageView) itemView.findViewById(R.id.iv_product);
			productName = (TextView) itemView.findViewById(R.id.tv_pro_name);
			container = (FrameLayout) itemView.findViewById(R.id.layout_bottom);
			layoutProduct = (LinearLayout) itemView.findViewById(R.id.layout_pro);

		}
	}

}
