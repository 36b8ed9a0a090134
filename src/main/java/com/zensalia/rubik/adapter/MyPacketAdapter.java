/*
 * Lists income records, one row per entry, showing the task name, award amount and creation time
 * as the model gives them, with no formatting. Storage and the row click come from
 * RecyclerBaseAdapter, and the listener set through setItemClickListener3 is only stored here.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.IncomeInfoList;

public class MyPacketAdapter extends RecyclerBaseAdapter<IncomeInfoList.IncomeInfo> {

	private Context context;
	private OnItemClickListener itemClickListener3;

	public MyPacketAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_mypacket_list, parent, false);
		return new PacketViewHolder(view);
	}

	/**
	 * Each bind overwrites all three text views, so no text from a recycled holder carries over.
	 */
	@Override public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		PacketViewHolder packetViewHolder = (PacketViewHolder) holder;
		IncomeInfoList.IncomeInfo incomeInfo = getItem(position);
		packetViewHolder.taskName.setText(incomeInfo.task_name);
		packetViewHolder.amount.setText(incomeInfo.award_number);
		packetViewHolder.time.setText(incomeInfo.dt_create);
	}

	public void setItemClickListener3(OnItemClickListener itemClickListener) {
		this.itemClickListener3 = itemClickListener;
	}

	/**
	 * Keeps the three text views found once in item_mypacket_list, so binding does not search the
	 * view tree for each row.
	 */
	private static class PacketViewHolder extends RecyclerView.ViewHolder {
		TextView time;
		TextView taskName;
		TextView amount;

		public PacketViewHolder(View itemView) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.tv_time);
			taskName = (TextView) itemView.findViewById(R.id.tv_taskname);
			amount = (TextView) itemView.findViewById(R.id.tv_amount);
		}
	}

}
