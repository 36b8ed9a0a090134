/*
 * Binds task rows for a list: each TaskInfo supplies the name, coin amount and an optional
 * description and completion percentage, and its finish_status chooses the action button's label
 * and colours. RecyclerBaseAdapter supplies items through getItem and calls onCreateItemViewHolder
 * and onBindItemViewHolder. TaskHallViewHolder caches the row's views, so binding only sets
 * values. A click on the button reaches the listener registered with setOnItemClickListener, and
 * only while the task's status is "1".
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.TaskInfo;

public class TaskHallAdapter extends RecyclerBaseAdapter<TaskInfo> {

    /**
     * Set through setOnItemClickListener; while it is still null, button clicks do nothing.
     */
    private OnItemClickListener listener;
    /**
     * Used both to inflate rows and to resolve the colours applied on each bind.
     */
    private Context context;

    public TaskHallAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_hall_task, parent, false);
        return new TaskHallViewHolder(inflate);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, final int position) {
        final TaskHallViewHolder holder = (TaskHallViewHolder) itemViewHolder;
        final TaskInfo taskInfo = getItem(position);
        holder.nameText.setText(taskInfo.task_name);
        // A null or empty text hides the view with GONE, so the row collapses instead of showing a
        // blank line. VISIBLE must be set again here because a recycled holder may have been
        // hidden by an earlier row.
        if (taskInfo.task_describe != null && !"".equals(taskInfo.task_describe)) {
            holder.describeText.setVisibility(View.VISIBLE);
            holder.describeText.setText(taskInfo.task_describe);
        } else {
            holder.describeText.setVisibility(View.GONE);
        }
        holder.coinText.setText(taskInfo.gold_num);
        if (taskInfo.finish_percent != null && !"".equals(taskInfo.finish_percent)) {
            holder.percentText.setVisibility(View.VISIBLE);
            holder.percentText.setText(taskInfo.finish_percent);
        } else {
            holder.percentText.setVisibility(View.GONE);
        }

        // Status "1" gets the golden button with white text and a grey coin amount. Statuses "3"
        // and "2" share the grey button and the lighter coin colour and differ only in the button
        // label.
        if ("1".equals(taskInfo.finish_status)) {
            holder.goButton.setText("去完成");
            holder.goButton.setTextColor(context.getResources().getColor(R.color.white));
            holder.goButton.setBackgroundResource(R.drawable.btn_common_golden_square);
            holder.coinText.setTextColor(context.getResources().getColor(R.color.text_grey));
        } else if ("3".equals(taskInfo.finish_status)) {
            holder.goButton.setText("已完成");
            holder.goButton.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            holder.goButton.setBackgroundResource(R.drawable.btn_common_grey);
            holder.coinText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        } else if ("2".equals(taskInfo.finish_status)) {
            holder.goButton.setText("明天再来");
            holder.goButton.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            holder.goButton.setBackgroundResource(R.drawable.btn_common_grey);
            holder.coinText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        }

        // At click time the listener reads the item again through getItem(position) instead of
        // using the bound taskInfo, so the status check uses whatever item the list holds at that
        // position then.
        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only tasks still open ("1") react to a click
                if ("1".equals(getItem(position).finish_status)) {
                    if (listener != null) {
                        listener.onItemClick(holder);
                    }
                }
            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each view is looked up once per inflated layout, so rebinding a recycled holder needs no
     * further findViewById calls.
     */
    private static class TaskHallViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView coinText;
        TextView percentText;
        TextView describeText;
        LinearLayout rootLayout;
        Button goButton;

        public TaskHallViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_task_name);
            percentText = (TextView) itemView.findViewById(R.id.tv_percent);
            coinText = (TextView) itemView.findViewById(R.id.tv_task_coin);
            describeText = (TextView) itemView.findViewById(R.id.tv_task_describe);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
            goButton = (Button) itemView.findViewById(R.id.btn_go);
        }
    }
}
