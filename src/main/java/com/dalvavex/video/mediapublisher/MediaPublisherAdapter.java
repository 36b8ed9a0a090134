/*
 * Binds each video of an author's list into its row and reports a show event for it. bindView
 * delegates to bindItem, which picks between an offline placeholder and the normal title and
 * cover, then fills play count, time and duration for every item. Row layouts come from the
 * ItemTypeProvider given to the constructor.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;

public class MediaPublisherAdapter extends BaseItemAdapter<VideoResInfo> {
    private static final String TAG = "MediaPublisherAdapter";
    /**
     * Kept from the constructor for string lookups and event reporting.
     */
    private Context context2;

    protected MediaPublisherAdapter(Context context, ItemTypeProvider<VideoResInfo>
            itemTypeProvider) {
        super(context, itemTypeProvider);
        context2 = context;
    }

    @Override
    public void bindView(ViewHolder holder, VideoResInfo item) {
        bindItem(item, holder);
        // Sent each time bindView runs, not once per item.
        EventReporter.reportShow(context2, "scream_show", item.id, "show", "profile");
    }

    private void bindItem(VideoResInfo item, ViewHolder holder) {

        // An index of 200000 switches the row to the offline state: the error image replaces the
        // cover and a fixed tip replaces the title.
        if (item.index == 200000) {
            holder.setVisible(R.id.vedio_image_errorimg, true);
            holder.setBackgroundRes(R.id.vedio_image_errorimg, R.drawable.video_offline_error);
            holder.setVisible(R.id.vedio_image, false);
            holder.setText(R.id.devio_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));

        } else {
            // The fallback title formats item.author.name, so item.author must be non-null
            // whenever the title is empty.
            String errorTitle = item.title;
            if (TextUtils.isEmpty(errorTitle)) {
                // 没有title时用作者替代
                errorTitle = context2.getString(R.string.video_list_item_title, item.author.name);
            }
            holder.setText(R.id.devio_title, errorTitle);
            holder.setVisible(R.id.vedio_image_errorimg, false);
            holder.setVisible(R.id.vedio_image, true);
            // An empty cover is passed as null, so setImageUrl never receives an empty string.
            holder.setImageUrl(R.id.vedio_image, TextUtils.isEmpty(item.cover) ? null : item.cover);
        }

        // These lines run in both branches, so offline rows still show counts; the play count is
        // shortened by FormatUtil.formatCount with the two given patterns before going into its
        // string.
        String playCountText = String.format(
                context2.getString(R.string.video_list_item_play_count_format),
                FormatUtil.formatCount(item.playCount, "%1$d万", "%1$s亿"));
        // The product uses 1000L, so it is computed as a long; for example, 90 is passed to
        // formatTime as 90000.
        holder.setText(R.id.video_time, FormatUtil.formatTime(item.videoTime * 1000L));
        holder.setText(R.id.video_media_publisher, playCountText);
        holder.setText(R.id.tv_video_duration, item.durationStr);
    }
}
