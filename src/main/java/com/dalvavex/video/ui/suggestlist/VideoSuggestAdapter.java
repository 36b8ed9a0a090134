/*
 * Binds suggested videos into rows of the given layout, filling the cover, title, publisher and
 * duration and applying a fixed watch-later style. A tap anywhere on a row is reported to the
 * listener set through setClickListener, and nothing is reported while no listener is set.
 */
package com.dalvavex.video.ui.suggestlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;

public class VideoSuggestAdapter extends BaseItemAdapter<VideoResInfo> {

    private OnSuggestItemListener clickListener;

    public VideoSuggestAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setClickListener(OnSuggestItemListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void bindView(ViewHolder holder, final VideoResInfo item) {
        if (item == null) return;

        // An empty cover string is passed as null rather than as an empty URL.
        holder.setImageUrl(R.id.vedio_image, TextUtils.isEmpty(item.cover) ? null : item.cover);

        holder.setText(R.id.devio_title, item.title);
        holder.setText(R.id.video_media_publisher, item.author.name);
        holder.setText(R.id.tv_video_duration, item.durationStr);

        // The watch-later icon, background and text colour are the same for every row and are not
        // taken from the item.
        holder.setImageRes(R.id.video_watch_later_icon, R.drawable.detail_watch_later_add);
        holder.setBackgroundRes(R.id.video_media_later, R.drawable.detail_watch_later_bg_transparent);
        holder.setTextColor(R.id.video_media_later_tv, context.getResources().getColor(R.color.detail_watch_later_color));
        holder.findView(R.id.video_media_later_click_area).setClickable(true);

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
    }

    private void onItemClicked(VideoResInfo item) {
        if (clickListener != null) {
            // The reported position is always 1, whatever the row's place in the list.
            clickListener.onItemClick(item, 1);
        }
    }
}
