/*
 * Shows the withdrawal history as read-only rows. Each WithdrawInfo supplies its description,
 * amount and time text, and the bind sets these three views without attaching any click handling.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.WithdrawInfoList;

public class WithdrawRecordAdapter extends RecyclerBaseAdapter<WithdrawInfoList.WithdrawInfo> {

    private Context context;
    private OnItemClickListener listener;

    public WithdrawRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_record, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
        WithdrawRecordViewHolder holder = (WithdrawRecordViewHolder) itemViewHolder;
        WithdrawInfoList.WithdrawInfo withdrawInfo = getItem(position);
        holder.descView.setText(withdrawInfo.withdraw_desc);
        // Concatenating with "" makes the argument a String whatever the field's type, so setText
        // uses its CharSequence overload rather than the one taking a resource id.
        holder.amountView.setText(withdrawInfo.withdraw_amt + "");
        holder.timeView.setText(withdrawInfo.withdraw_time);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's three text views; the description is shown in the view with id tv_taskname.
     */
    private static class WithdrawRecordViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView descView;
        TextView amountView;

        public WithdrawRecordViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            descView = (TextView) itemView.findViewById(R.id.tv_taskname);
            amountView = (TextView) itemView.findViewById(R.id.tv_amount);
        }
    }
}
