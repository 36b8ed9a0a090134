/*
 * Binds search result videos into list rows and also serves as the list's item click listener.
 * Each bind highlights the keyword in the title with the theme color, which is read once at
 * construction. It then fills in the cover, play count, publisher and duration, hides the
 * watch-later icon and reports a show event. A click opens the video details screen and reports a
 * click event. SearchResultFragment sets the keyword before each search, so highlighting and
 * events carry it.
 */
package com.dalvavex.video.search.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.playcount.PlayCountManager;
import com.uibase.ui.HighlightedTextView;

import java.util.List;

public class ResultAdapter extends BaseItemAdapter<VideoResInfo> implements AdapterView.OnItemClickListener {
    private int themeColor;
    private String keyword;

    public ResultAdapter(Context context, List<VideoResInfo> list,
                      ItemTypeProvider<VideoResInfo> typeProvider) {
        super(context, list, typeProvider);
        themeColor = CallStateUtil.getColor(context.getResources(), R.color.themeColorRed);
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindView(ViewHolder holder, VideoResInfo item) {
        if (item != null) {
            HighlightedTextView title = (HighlightedTextView) holder.findView(R.id.devio_title);
            title.setHighlightedText(item.title, keyword, themeColor, true);

            // An empty cover string is passed as null rather than as an empty URL.
            holder.setImageUrl(R.id.vedio_image, TextUtils.isEmpty(item.cover) ? null : item.cover);

            // The count comes from PlayCountManager, given the id and the item's own count.
            // FormatUtil.formatCount then formats it with two unit patterns, one taking an integer
            // and one taking a string argument, and the result goes into the localized format
            // string.
            String playNum = String.format(context.getString(R.string.video_list_item_play_count_format),
                    FormatUtil.formatCount(PlayCountManager.getInstance().getPlayCount(item.id, item.playCount),
                            "%1$d万",
                            "%1$s亿"));
            TextView playCount = (TextView) holder.findView(R.id.video_media_later_tv);
            playCount.setTextColor(CallStateUtil.getColor(context.getResources(), R.color.common_list_desc_color));
            playCount.setText(playNum);

            holder.setText(R.id.video_media_publisher, item.author.name);

            holder.setText(R.id.tv_video_duration, item.durationStr);

            holder.setVisible(R.id.video_watch_later_icon, false);

            // Fires on every bind, so a row scrolled back into view is reported again.
            EventReporter.onEvent(AppContextHolder.getContext(), "scream_show", "show_searchv", "search_result", keyword);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VideoResInfo item = (VideoResInfo) adapterView.getItemAtPosition(position);
        if (item != null) {
            VideoNavigator.startVideoDetailsForResult(context, item, "searcher");
            EventReporter.onEvent(AppContextHolder.getContext(), "scream_click", "click_searchv", "search_result", "", item.id, keyword);
        }
    }
}
