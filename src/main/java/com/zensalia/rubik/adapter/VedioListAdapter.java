/*
 * Binds video rows. Each VedioInfo sets up an embedded JZVideoPlayerStandard with its source URL
 * and title, uses its first image as the player thumbnail, and shows the source, a formatted view
 * count and the comment count. Tapping the comment count logs a click event and an article-read
 * trace, then opens VedioDetailActivity with the video's data as extras. Tapping the cover opens
 * sharing through ShareHelper2. Both click paths cast the context to BaseActivity, so the adapter
 * must be created with such an activity.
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

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.activity.VedioDetailActivity;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.helper.ShareHelper2;
import com.zensalia.rubik.model.domain.VedioInfoList;
import com.zensalia.rubik.utils.DisplayUtils;

import java.util.HashMap;

public class VedioListAdapter extends RecyclerBaseAdapter<VedioInfoList.VedioInfo> {

    private Context context;
    private OnItemClickListener listener;

    public VedioListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vedio_list, parent, false);
        return new VedioViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, final int position) {
        VedioViewHolder holder = (VedioViewHolder) itemViewHolder;
        VedioInfoList.VedioInfo info = getItem(position);
        holder.videoPlayer.setUp(info.real_source_url, 1, info.article_title);
        // img_lists must be non-null; when it is empty, no thumbnail is loaded for this bind.
        if (info.img_lists.size() > 0) {
            Glide.with(context).load(info.img_lists.get(0).url).into(holder.videoPlayer.thumbImageView);
        }
        holder.sourceView.setText(info.article_source);
        // DisplayUtils.formatCount is given a string, so comment_count is concatenated with "" to
        // turn it into one.
        holder.viewCountView.setText(DisplayUtils.formatCount(info.page_view) + "次播放");
        holder.commentCountView.setText(DisplayUtils.formatCount(info.comment_count + ""));
        holder.commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again at click time from the captured position; this local
                // shadows the one from the bind.
                VedioInfoList.VedioInfo info = getItem(position);
                trackVideoClick(info.article_title);
                AnalyticsTracker.traceArticleRead((BaseActivity) context, info.article_id, info.article_source, info.article_tag, null, 0, null, null, null);
                // The extra keys must match what VedioDetailActivity reads. page_view is passed as
                // the already formatted text, and play_img is added only when an image exists.
                Intent intent = new Intent(context, VedioDetailActivity.class);
                intent.putExtra("play_url", info.real_source_url);
                intent.putExtra("article_id", info.article_id);
                intent.putExtra("article_title", info.article_title);
                intent.putExtra("page_view", DisplayUtils.formatCount(info.page_view));
                intent.putExtra("article_detail_url", info.article_detail_url);
                if (info.img_lists.size() > 0) {
                    intent.putExtra("play_img", info.img_lists.get(0).url);
                }
                context.startActivity(intent);
            }
        });
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VedioInfoList.VedioInfo info = getItem(position);
                // A fixed image address is the share picture whenever the video has no images.
                String cover = "https://avatar.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png";
                if (info.img_lists.size() > 0) {
                    cover = info.img_lists.get(0).url;
                }
                // Shares the title, a fixed slogan, the detail URL and the chosen cover image.
                ShareHelper2.getInstance((BaseActivity) context).share(info.article_title, "阅你所想,赚你所需！", info.article_detail_url, cover);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the parameters for the "vedio_list_clk" event: fixed event, page and element names,
     * plus the clicked article's title as the value.
     */
    private void trackVideoClick(String articleTitle) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("_event", "vedio_clk_item");
        paramsMap.put("pageName", "page_vedio_list");
        paramsMap.put("title_name", "视频列表");
        paramsMap.put("eltext", "视频详情点击");
        paramsMap.put("value", articleTitle);
        AnalyticsTracker.trackEventWithParams(context, "vedio_list_clk", paramsMap);
    }

    /**
     * The views are looked up once per row layout; the player view also supplies the
     * thumbImageView that the bind loads the first image into.
     */
    private static class VedioViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView viewCountView;
        TextView sourceView;
        TextView commentCountView;
        LinearLayout itemLayout;
        JZVideoPlayerStandard videoPlayer;
        ImageView coverView;

        public VedioViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            viewCountView = (TextView) itemView.findViewById(R.id.tv_count);
            sourceView = (TextView) itemView.findViewById(R.id.tv_source);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_count_comment);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_root);
            videoPlayer = (JZVideoPlayerStandard) itemView.findViewById(R.id.vd_player);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        }
    }
}
