/*
 * Binds article rows whose look is chosen by the article_style string. Styles 1, 2 and 4 use the
 * normal layout with a comment count and zero, one or up to three images. Style 3 uses a
 * left-right layout with one image on the right. All four variants live in one inflated layout,
 * and binding switches between them by toggling the visibility of its sub-layouts. Image URLs go
 * to Fresco's SimpleDraweeView, where a null Uri clears whatever image a recycled view held.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.ArticleInfo;

public class ArticleAdapter2 extends RecyclerBaseAdapter<ArticleInfo> {

	private Context context;

	public ArticleAdapter2(Context context) {
		super(context);
		this.context = context;
	}

	@Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Only one view type is created, so every row carries the views of all styles and
		// onBindItemViewHolder decides which are visible.
		View view = LayoutInflater.from(context).inflate(R.layout.item_article_type, parent, false);
		return new ArticleViewHolder(view);
	}

	@Override public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
		ArticleInfo articleInfo = getItem(position);
		// Comparing against the literal first means a null article_style matches no branch instead
		// of throwing. A style outside 1 to 4 also matches none, so the recycled row keeps what it
		// showed last.
		if ("1".equals(articleInfo.article_style)) {
			// 样式1 无图带评论
			viewHolder.layoutNormal.setVisibility(View.VISIBLE);
			viewHolder.layoutLeftRight.setVisibility(View.GONE);
			viewHolder.title.setText(articleInfo.article_title);
			viewHolder.commentCount.setText(articleInfo.comment_count + "评论");
			// Style 1 hides both the single image and the three-image strip, leaving title, count,
			// source and time.
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.layoutImages.setVisibility(View.GONE);
			viewHolder.source.setText(articleInfo.article_source);
			viewHolder.time.setText(articleInfo.dt_create);
		} else if ("2".equals(articleInfo.article_style)) {
			// 样式2 有图带评论  取第一张图
			viewHolder.layoutNormal.setVisibility(View.VISIBLE);
			viewHolder.layoutLeftRight.setVisibility(View.GONE);
			viewHolder.title.setText(articleInfo.article_title);
			viewHolder.commentCount.setText(articleInfo.comment_count + "评论");
			// The single image view is made visible before its URL is set, so a holder recycled
			// from style 1 or 4 does not keep it hidden.
			viewHolder.image.setVisibility(View.VISIBLE);
			// Only the first image is used. With an empty list the image view stays visible and its
			// image is cleared.
			if (articleInfo.img_lists.size() > 0) {
				viewHolder.image.setImageURI(articleInfo.img_lists.get(0).url);
			} else {
				viewHolder.image.setImageURI((Uri) null);
			}
			viewHolder.layoutImages.setVisibility(View.GONE);
			viewHolder.source.setText(articleInfo.article_source);
			viewHolder.time.setText(articleInfo.dt_create);
		} else if ("3".equals(articleInfo.article_style)) {
			// 样式3 左右布局 无评论 取第一张图
			viewHolder.layoutNormal.setVisibility(View.GONE);
			viewHolder.layoutLeftRight.setVisibility(View.VISIBLE);
			viewHolder.titleLeft.setText(articleInfo.article_title);
			if (articleInfo.img_lists.size() > 0) {
				// The right-hand image is set only when the list has an entry. Otherwise it is
				// cleared.
				viewHolder.imageRight.setImageURI(articleInfo.img_lists.get(0).url);
			} else {
				viewHolder.imageRight.setImageURI((Uri) null);
			}
			viewHolder.sourceLeft.setText(articleInfo.article_source);
			viewHolder.timeLeft.setText(articleInfo.dt_create);
		} else if ("4".equals(articleInfo.article_style)) {
			// 样式4 有图带评论  最多三张图
			viewHolder.layoutNormal.setVisibility(View.VISIBLE);
			viewHolder.layoutLeftRight.setVisibility(View.GONE);
			viewHolder.title.setText(articleInfo.article_title);
			viewHolder.commentCount.setText(articleInfo.comment_count + "评论");
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.layoutImages.setVisibility(View.VISIBLE);
			// Images are matched to slots by index, and entries past index 2 are skipped. With
			// fewer than three images, the unfilled slots are cleared.
			viewHolder.imageOne.setImageURI((Uri) null);
			viewHolder.imageTwo.setImageURI((Uri) null);
			viewHolder.imageThree.setImageURI((Uri) null);
			// Example: with two URLs, i = 0 fills imageOne and i = 1 fills imageTwo, while
			// imageThree keeps the null set just above.
			for (int i = 0; i < articleInfo.img_lists.size(); i++) {
				if (i == 0) {
					viewHolder.imageOne.setImageURI(articleInfo.img_lists.get(i).url);
				} else if (i == 1) {
					viewHolder.imageTwo.setImageURI(articleInfo.img_lists.get(i).url);
				} else if (i == 2) {
					viewHolder.imageThree.setImageURI(articleInfo.img_lists.get(i).url);
				}
			}
			viewHolder.source.setText(articleInfo.article_source);
			viewHolder.time.setText(articleInfo.dt_create);
		}

	}

	/**
	 * Holds the title, source, time, single image and bottom bar of a simpler row, found by the
	 * same ids that ArticleViewHolder uses for those views.
	 */
	private static class SimpleArticleViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		TextView source;
		TextView time;
		SimpleDraweeView image;
		LinearLayout layoutBottom;

		public SimpleArticleViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			source = (TextView) itemView.findViewById(R.id.tv_name);
			time = (TextView) itemView.findViewById(R.id.tv_time);
			image = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
			layoutBottom = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
		}
	}

	/**
	 * Caches every view of item_article_type once per holder so binding does no lookups. Fields
	 * ending in Left or Right belong to the left-right sub-layout, and the rest belong to the
	 * normal one.
	 */
	private static class ArticleViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		TextView titleLeft;
		TextView source;
		TextView sourceLeft;
		TextView time;
		TextView timeLeft;
		TextView commentCount;
		SimpleDraweeView image;
		SimpleDraweeView imageOne;
		SimpleDraweeView imageTwo;
		SimpleDraweeView imageThree;
		SimpleDraweeView imageRight;
		LinearLayout layoutImages;
		LinearLayout layoutBottom;
		LinearLayout layoutLeftRight;
		LinearLayout layoutNormal;

		public ArticleViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			titleLeft = (TextView) itemView.findViewById(R.id.tv_title_left);
			source = (TextView) itemView.findViewById(R.id.tv_name);
			sourceLeft = (TextView) itemView.findViewById(R.id.tv_name_left);
			time = (TextView) itemView.findViewById(R.id.tv_time);
			timeLeft = (TextView) itemView.findViewById(R.id.tv_time_left);
			commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
			image = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
			imageOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_one);
			imageTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_two);
			imageThree = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_three);
			imageRight = (SimpleDraweeView) itemView.findViewById(R.id.iv_img_right);
			layoutImages = (LinearLayout) itemView.findViewById(R.id.layout_img);
			layoutBottom = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
			layoutLeftRight = (LinearLayout) itemView.findViewById(R.id.layout_left_right);
			layoutNormal = (LinearLayout) itemView.findViewById(R.id.layout_normal);
		}
	}


}
