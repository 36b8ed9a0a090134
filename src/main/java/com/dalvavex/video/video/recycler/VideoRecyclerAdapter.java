/*
 * Binds video entries into a two-column staggered grid and routes taps to navigation and event
 * reporting. onBindItem sizes each cell from the video's width/height ratio, fills the cover,
 * title and author views, and attaches one shared click listener. That listener forwards author
 * taps to onItemClicked, while the whole-item listener checks connectivity before opening details
 * through onCoverClicked. Each bind also sends a show event for the video.
 */
package com.dalvavex.video.video.recycler;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvavex.network.NetworkUtils;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.common.BaseVideoAdapter;
import com.dalvavex.video.adapter.common.ItemHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.launch.VideoNavigator;

public class VideoRecyclerAdapter extends BaseVideoAdapter<VideoResInfo> {

    private static final String TAG = "VideoRecyclerAdapter";

    public static final int TYPE_EVEN = 0;
    public static final int TYPE_ODD = 1;
    private int mode = TYPE_EVEN;
    private boolean showAuthor = true;


    public VideoRecyclerAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates view types by position parity, so even positions give 0 and odd positions
        // give 1.
        return position % 2;
    }

    @Override
    public void onBindItem(final ItemHolder holder, final VideoResInfo video, final int position) {

        // Only in debug builds, a ratio outside 0.1 to 1.2 is replaced with a random value from
        // 0.5 up to but not including 1.0.
        if (Logger2.isDebug() && (video.widthHeightRatio < 0.1F || video.widthHeightRatio > 1.2F)) {
            video.widthHeightRatio = 0.5 + Math.random() * 0.5;
        }

        // Clamps the ratio to the range 0.35 to 1.0, so the cell height computed below is at most
        // about 2.9 times the column width.
        if (video.widthHeightRatio > 1.0) {
            video.widthHeightRatio = 1.0;
        } else if (video.widthHeightRatio < 0.35) {
            video.widthHeightRatio = 0.35;
        }

        // Every cell gets new staggered-grid params that never span both columns, so it always
        // takes a single column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setFullSpan(false);
        holder.getItemView().setLayoutParams(layoutParams);

        ViewGroup.LayoutParams lp = holder.getItemView().getLayoutParams();
        // Height is half the screen width divided by the ratio, plus 36dp. For example, a 1080px
        // screen with ratio 0.5 gives 540 / 0.5 = 1080px, plus 36dp.
        lp.height = (int) (DeviceUtils.getScreenWidth(context) / video.widthHeightRatio / 2.0 + DisplayUtils.dp2px(context, 36.0F));
        holder.getItemView().setLayoutParams(lp);

        // One listener serves both the author area and the watch-later button, and onItemClicked
        // tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRecyclerAdapter.this.onItemClicked(v, holder, video, position);
            }
        };

        // A cover that starts with "http" is loaded as a remote URL, and any other value is
        // treated as a local image.
        if (video.cover.startsWith("http")) {
            holder.setImageUrl(R.id.adapter_video_iv_cover, video.cover);
        } else {
            holder.setLocalImage(R.id.adapter_video_iv_cover, video.cover);
        }


        holder.setText(R.id.adapter_video_tv, video.title);

        // mode starts as TYPE_EVEN, so the author, watch-later and item-click wiring below runs
        // under that mode.
        if (mode == TYPE_EVEN) {
            if (showAuthor) {
                holder.setVisible(R.id.user_layout, true);
                holder.setImageUrl(R.id.user_avatar, video.author.avatarUrl);
                holder.setText(R.id.user_name, video.author.nickname);


                holder.setOnClickListener(R.id.user_layout, listener);
            } else {
                holder.setVisible(R.id.user_layout, false);
            }
            //收藏功能
            holder.setVisible(R.id.home_watch_later, true);
            holder.setOnClickListener(R.id.home_watch_later, listener);
            ImageView collectionView = (ImageView) holder.findView(R.id.home_watch_later);

            video.isPaid = false;
            if (video.isPaid) collectionView.setImageResource(
                    R.drawable.home_watch_later_selected);
            else collectionView.setImageResource(R.drawable.home_watch_later);

            // Without a network connection, a tap only shows a toast. Otherwise it opens details
            // using the holder's current position instead of the position captured at bind time.
            holder.setOnItemClickListener(new ItemHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
                    } else
                        onCoverClicked(holder.getItemView(), holder.getItemView().findViewById(R.id.adapter_video_iv_cover), video, holder.getPosition());
                }
            });
        }

        // Runs on every bind, so a cell that is rebound after scrolling reports its show event
        // again.
        EventReporter.reportDetailEvent(context, "scream_show", video.id, "show", "timeline2");
    }

    private void onItemClicked(final View v, final ItemHolder holder, final VideoResInfo video, final int position) {
        // Dispatches on the id of the tapped view. Taps on other views do nothing here.
        int id = v.getId();
        if (id == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(context, video.author.userId);

            // The last event field records whether the author was already followed.
            EventReporter.reportEvent(AppContextHolder.getContext(), "scream_timeline", video.id, "clickauthor", "timeline2", video.author.followed ? "followed" : "unfollowed");
        } else if (id == R.id.home_watch_later) {
            onWatchLaterClicked(holder, video);
        }
    }

    private void onWatchLaterClicked(ItemHolder holder, VideoResInfo video) {

    }

    private void onCoverClicked(View v, View coverView, VideoResInfo video, int position) {
        // Passes the cell and its cover view to the navigator along with the video, then reports
        // the click with the same followed flag as an author tap.
        VideoNavigator.openVideoDetails(context, v, coverView, video, "");
        EventReporter.reportEvent(AppContextHolder.getContext(), "scream_timeline", video.id, "clickvideo", "timeline2", video.author.followed ? "followed" : "unfollowed");

    }
}
