/*
 * Lists recommended articles, each row showing a title and a combined source-and-date line.
 * Tapping a row's container opens ArticleDetailActivity for that article, passing its id, source
 * and detail URL as extras. The listener set through setItemClickListener4 is only stored, and
 * navigation is handled here directly.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.ArticleDetailActivity;
import com.zensalia.rubik.model.domain.ArticleDetailInfo;

import java.text.SimpleDateFormat;

/**
 * 推荐文章
 */
public class RecommendArticleAdapter extends RecyclerBaseAdapter<ArticleDetailInfo.RecommentArticle> {

	private Context context;
	private OnItemClickListener itemClickListener4;
	private SimpleDateFormat dateFormat;

	public RecommendArticleAdapter(Context context) {
		super(context);
		this.context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_article_recomment, parent, false);
		return new RecommendViewHolder(view);
	}

	@Override public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
		final ArticleDetailInfo.RecommentArticle recommentArticle = getItem(position);
		recommendViewHolder.title.setText(recommentArticle.recommend_article_title);
		// Source and date share one text view, joined by two spaces.
		recommendViewHolder.sourceAndDate.setText(recommentArticle.article_source + "  " + recommentArticle.dt_create);
		if (recommentArticle.recommend_img_lists.size() > 0) {
			// TODO 加载网络图片 用glide
			Glide.with(context)
					.load(recommentArticle.recommend_img_lists.get(0).url);
		}

		// The click re-reads the item using the position captured at bind time, so the row opens
		// whatever article sits at that index when it is tapped.
		recommendViewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				ArticleDetailInfo.RecommentArticle article = getItem(position);
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				// The extras carry the id, source and detail URL under fixed string keys, which
				// the receiving activity has to read under the same names.
				intent.putExtra("article_id", article.recommend_article_id);
				intent.putExtra("article_source", article.article_source);
				intent.putExtra("article_detail_url", article.recommend_article_detail_url);
				context.startActivity(intent);
			}
		});
	}

	public void setItemClickListener4(OnItemClickListener itemClickListener) {
		this.itemClickListener4 = itemClickListener;
	}

	/**
	 * Holds the views of item_article_recomment; container is the clickable area found under the
	 * id layout_bottom.
	 */
	private static class RecommendViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView title;
		TextView sourceAndDate;
		LinearLayout container;

		public RecommendViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			sourceAndDate = (TextView) itemView.findViewById(R.id.tv_source_date);
			image = (ImageView) itemView.findViewById(R.id.iv_img);
			container = (LinearLayout) itemView.findViewById(R.id.layout_bottom);

		}
	}
}
