/*
 * Binds one-off task rows with an icon, a name and a coloured description. The row whose task_id
 * is "open_box" shows a live countdown in place of its description until its hunt_flag is "1". The
 * countdown state lives in the adapter, not in a row: countdownMillis holds the remaining time,
 * isCounting prevents a second timer, and countdownHolder points at whichever holder currently
 * shows the box row. An RxJava interval ticks each second on the main thread, subtracts 1000 ms
 * and writes the formatted time into countdownHolder; when the time runs out it disposes itself
 * and restores the description.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.TaskInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TaskOnceAdapter extends RecyclerBaseAdapter<TaskInfo> {

    private Context context;
    private OnItemClickListener listener;
    /**
     * Remaining countdown in milliseconds. It is seeded from hunt_times only while no timer runs,
     * then lowered by 1000 on each tick.
     */
    private long countdownMillis = 0;
    /**
     * True from the bind that starts the timer until the time reaches zero. While it is true,
     * rebinding neither reseeds countdownMillis nor starts another interval.
     */
    private boolean isCounting = false;
    /**
     * The holder currently showing the open_box row, or null. The timer writes only to this
     * holder, so the countdown follows the row across recycling.
     */
    private TaskOnceViewHolder countdownHolder;

    public TaskOnceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_once_task, parent, false);
        return new TaskOnceViewHolder(inflate);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, final int position) {
        final TaskOnceViewHolder holder = (TaskOnceViewHolder) itemViewHolder;
        final TaskInfo taskInfo = getItem(position);
        // A recycled holder may still be the countdown target from an earlier bind. Clearing it
        // first keeps the timer from writing into whatever row this holder now shows; the open_box
        // branch below sets it again if this row is the box.
        if (countdownHolder == holder) {
            countdownHolder = null;
        }
        Glide.with(context).load(taskInfo.task_icon).into(holder.iconView);
        holder.nameText.setText(taskInfo.task_name);
        // color is a hex string without the leading '#', so "ff6600" becomes "#ff6600".
        // Color.parseColor throws IllegalArgumentException for text that is not a valid colour.
        holder.descText.setTextColor(Color.parseColor("#" + taskInfo.color));
        if ("open_box".equals(taskInfo.task_id)) {
            if ("1".equals(taskInfo.hunt_flag)) {
                holder.descText.setText(taskInfo.task_describe);
            } else {
                if (!isCounting) {
                    countdownMillis = taskInfo.hunt_times;
                }
                countdownHolder = holder;
                holder.descText.setText("距离下次收金币还有" + formatCountdown(countdownMillis));
                // isCounting becomes true when the interval starts, so later binds do not start a
                // second interval.
                if (!isCounting) {
                    isCounting = true;
                    // tick once per second and update the remaining time on the main thread
                    Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Long>() {
                                // Kept from onSubscribe so that onNext can cancel its own
                                // subscription.
                                private Disposable disposable;

                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposable = d;
                                }

                                @Override
                                public void onNext(Long value) {
                                    // The interval emits its first value with no delay, so the
                                    // first tick subtracts a second at once. For hunt_times 5000
                                    // the bind shows 00:00:05, the immediate tick shows 00:00:04,
                                    // and the tick at about 4 s reaches 0 and ends the countdown.
                                    countdownMillis = countdownMillis - 1000;
                                    if (countdownMillis > 0) {
                                        if (countdownHolder != null) {
                                            countdownHolder.descText.setText("距离下次收金币还有" + formatCountdown(countdownMillis));
                                        }
                                    } else {
                                        // Clearing the flag lets a later bind reseed from
                                        // hunt_times and start a new interval, and disposing stops
                                        // further ticks. The restored text comes from the taskInfo
                                        // captured by the bind that started the timer.
                                        isCounting = false;
                                        disposable.dispose();
                                        if (countdownHolder != null) {
                                            countdownHolder.descText.setText(taskInfo.task_describe);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                }
            }
        } else {
            holder.descText.setText(taskInfo.task_describe);
        }
        // The click calls the listener with no null check, so setOnItemClickListener must be
        // called before any row can be clicked.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(holder);
            }
        });
    }

    /**
     * Formats a duration as hours:minutes:seconds by treating it as a UTC time since the epoch;
     * for example, 3723000 ms gives 01:02:03. Durations of 24 h or more wrap, because HH shows
     * only the hour of the day.
     */
    private String formatCountdown(long countdownMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(countdownMillis);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private static class TaskOnceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        ImageView iconView;
        TextView descText;
        TextView nameText;

        public TaskOnceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_task_name);
            descText = (TextView) itemView.findViewById(R.id.tv_task_describe);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
        }
    }
}
