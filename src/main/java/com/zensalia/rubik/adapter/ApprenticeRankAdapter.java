/*
 * Fills a ranked list of apprentices: each row shows the rank number, nickname and gold count, and
 * the first three rows also show an icon from a fixed set of three drawables. Item storage,
 * view-type routing and the generic row click come from RecyclerBaseAdapter, which calls the two
 * item hooks here.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.ApprenticeRankList;

public class ApprenticeRankAdapter extends RecyclerBaseAdapter<ApprenticeRankList.ApprenticeRank> {

	private Context context;
	private OnItemClickListener itemClickListener5;

	public ApprenticeRankAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// The row layout is inflated with the parent for layout params but not attached, because
		// RecyclerView attaches it itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_recruit_rank, parent, false);
		return new RankViewHolder(view);
	}

	@Override public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		RankViewHolder rankViewHolder = (RankViewHolder) holder;
		ApprenticeRankList.ApprenticeRank apprenticeRank = getItem(position);
		// Every branch sets visibility again because holders are recycled: a holder that showed an
		// icon at position 1 may be rebound at position 7. There INVISIBLE hides the icon but
		// keeps its space, so the text columns stay aligned.
		if (position == 0) {
			rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
			rankViewHolder.rankIcon.setImageResource(R.drawable.ic_rank_golden);
		} else if (position == 1) {
			rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
			rankViewHolder.rankIcon.setImageResource(R.drawable.ic_rank_yin);
		} else if (position == 2) {
			rankViewHolder.rankIcon.setVisibility(View.VISIBLE);
			rankViewHolder.rankIcon.setImageResource(R.drawable.ic_rank_tong);
		} else {
			rankViewHolder.rankIcon.setVisibility(View.INVISIBLE);
		}

		// Concatenating with an empty string turns the number into text, since an int passed to
		// setText would be read as a string resource id.
		rankViewHolder.rankText.setText(apprenticeRank.rank + "");
		rankViewHolder.nickName.setText(apprenticeRank.nick_name);
		rankViewHolder.goldText.setText(apprenticeRank.gold_number + "");
	}

	public void setItemClickListener5(OnItemClickListener itemClickListener) {
		this.itemClickListener5 = itemClickListener;
	}

	private static class RankViewHolder extends RecyclerView.ViewHolder {
		ImageView rankIcon;
		TextView rankText;
		TextView nickName;
		TextView goldText;

		public RankViewHolder(View itemView) {
			super(itemView);
			rankIcon = (ImageView) itemView.findViewById(R.id.iv_rank);
			rankText = (TextView) itemView.findViewById(R.id.tv_rank);
			nickName = (TextView) itemView.findViewById(R.id.tv_name);
			goldText = (TextView) itemView.findViewById(R.id.tv_gold);
		}
	}

}
