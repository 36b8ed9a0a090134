/*
 * Header view for a video detail list: a clickable title, an auto-play checkbox and a horizontal
 * strip of related videos that can grow at either end. User actions go to one HeaderActionListener
 * set by setListener, and each callback is skipped while it is null. The strip's adapter holds the
 * same list object as the videos field, so appendVideos changes that list and then notifies the
 * adapter. The scroll listener reads the first visible item's sortOrder to pick a page and
 * requests each page once. appendVideos places a returned batch before or after the current items
 * by comparing sortOrder.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.common.BaseVideoAdapter;
import com.dalvavex.video.adapter.common.ItemHolder;
import com.dalvavex.video.playcount.PlayCountManager;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.relate.AutoPlaySettings;
import com.dalvavex.video.videodetails.model.CommentLayoutProvider;
import com.dalvavex.video.widget.CenterTextLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailListHeader extends RelativeLayout {

    private final static String TAG = DetailListHeader.class.getSimpleName();

    public interface HeaderActionListener {
        void onTitleClicked();
        void onAutoPlayChanged(boolean checked);
        void onLoadMoreRequested(int beforePos);
    }

    /**
     * Adds spacing to the right of every item. The item for which parent.getChildPosition(view) is 0 also gets a
     * 13dp left inset.
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * Right inset in pixels applied to each item.
         */
        int spacing;

        public ItemSpaceDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = spacing;
            if (parent.getChildPosition(view) == 0) {
                outRect.left = DisplayUtils.dipToPx(AppContextHolder.getContext(), 13f);
            }
        }
    }


    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Snapshot of the layout state, refreshed on every scroll event.
         */
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        int lastVisibleItem;
        /**
         * Item count recorded when the last load was treated as finished.
         */
        private int previousTotal = 0;
        //正在加载数据的时候，这个值为true，这样不会引发新的加载
        private boolean loading = true;
        /**
         * Page numbers already requested; this listener instance never requests a page twice.
         */
        private List<Integer> visitedPages = new ArrayList<Integer>();
        private LinearLayoutManager layoutManager;
        private int currentPage = 1;
        /**
         * -1 until a page is chosen. It keeps its value between scroll events, so a scroll that is
         * near neither edge re-checks the last page and stops there, because that page is already
         * visited.
         */
        private int requestedPage = -1;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            Logger2.debug(TAG, "visibleItemCount " + visibleItemCount + " " +
                    "totalItemCount " + totalItemCount + " " +
                    "firstVisibleItem " + firstVisibleItem + " " +
                    "lastVisibleItem " + lastVisibleItem + " " +
                    "previousTotal " + previousTotal);

            if (loading) {
                // A load counts as finished once the adapter holds at least as many items as
                // before. An unchanged count also passes, so loading clears on the next scroll
                // event.
                if (totalItemCount >= previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            if (!loading) {
                // 最后可见项后面不足3个时，请求后一页
                if ((lastVisibleItem + 3) >= totalItemCount) {
                    // The page comes from the first visible item's sortOrder, not the last: a
                    // first visible sortOrder of 4 gives requestedPage 5.
                    currentPage = adapter.getItem(firstVisibleItem).sortOrder;
                    requestedPage = ++currentPage;
                }

                // 同理前面也一样
                if ((firstVisibleItem - 3) < 0) {
                    // When both edges are near, as in a short list, this later branch wins and the
                    // previous page is requested: sortOrder 4 gives 3.
                    currentPage = adapter.getItem(firstVisibleItem).sortOrder;
                    requestedPage = --currentPage;
                }

                //防止重复请求
                if (requestedPage < 0 || visitedPages.contains(requestedPage)) {
                    return;
                }

                // Marked before onLoadMore so that later scrolls cannot ask for the same page
                // again.
                visitedPages.add(requestedPage);
                loading = true;

                onLoadMore(requestedPage);

            }
        }

        public abstract void onLoadMore(int beforePos);
    }
    

    /**
     * Binds related-video cards for the strip. Ads get only their cover and click handling, while
     * other items also get a title, play count and duration.
     */
    public static class VideoListAdapter extends BaseVideoAdapter<VideoResInfo> {

        private VideoClickListener clickListener;
        /**
         * Ids already reported as shown. The list grows for the adapter's lifetime so that each id
         * is reported once.
         */
        private List<String> reportedTopics = new ArrayList<>();

        public interface VideoClickListener {
            void onVideoClick(VideoResInfo item);
        }

        protected VideoListAdapter(Context context, ViewTypeProvider viewTypeProvider) {
            super(context, viewTypeProvider);
        }

        @Override
        public void onBindItem(ItemHolder holder, final VideoResInfo info, int position) {
            if (!info.isAd) {
                CenterTextLinearLayout title = (CenterTextLinearLayout) holder.getItemView().findViewById(R.id.title);
                title.setTextSize(12f);
                title.setTextColor(Color.WHITE);
                title.setText(info.title);
                // The count is looked up by id through PlayCountManager, with the item's own
                // playCount passed along, before formatting.
                holder.setText(R.id.count, String.format(
                        AppContextHolder.getContext().getResources().getString(R.string.video_list_item_play_count_format),
                        FormatUtil.formatCount(PlayCountManager.getInstance().getCount(info.id, info.playCount),
                                "%1$d万", "%1$s亿")));
                // durationStr is split on colons, so "03:25" gives "03" and "25". A null value, or
                // one with no colon, throws, and the raw string is shown instead.
                try {
                    String[] temp = info.durationStr.split(":");
                    holder.setText(R.id.duration, String.format(context.getResources().getString(R.string.poster_video_duration),
                            temp[0], temp[1]));
                } catch (Exception e) {
                    holder.setText(R.id.duration, "" + info.durationStr);
                }
            }
            holder.setImageUrl(R.id.bakImage, info.cover);
            holder.setOnItemClickListener(new ItemHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    if (clickListener != null) {
                        clickListener.onVideoClick(info);
                    }
                }
            });
            // Runs on every bind, but reportTopicShow filters out repeat ids.
            reportTopicShow(info.id, info.reserved);
        }

        private void reportTopicShow(String id, String reserved) {
            if (reportedTopics.contains(id)) {
                return;
            }
            reportedTopics.add(id);
            EventReporter.reportEventWithParams(AppContextHolder.getContext(), "scream_show", "show", "detail_topic", "", id, reserved);
        }

        public void setOnVideoClickListener(VideoClickListener listener) {
            clickListener = listener;
        }

        /**
         * Used by the scroll listener to read sortOrder; position must be inside the list.
         */
        public VideoResInfo getItem(int position) {
            return items.get(position);
        }
    }

    private VideoListAdapter adapter;
    private RecyclerView recyclerView;
    private CheckBox autoPlayCheckBox;
    private TextView titleView;
    private RelativeLayout headerLayout;

    private List<VideoResInfo> videos = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    
    HeaderActionListener listener;

    public DetailListHeader(Context context) {
        super(context);
        init(context);
    }

    public DetailListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_video_details_list_header2, this, true);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClicked();
                }
            }
        });
        headerLayout = (RelativeLayout) findViewById(R.id.ll_header2);
        autoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play_checkbox);
        // The stored preference is applied before the change listener is attached, so setting up
        // the checkbox does not call onAutoPlayChanged.
        autoPlayCheckBox.setChecked(AutoPlaySettings.isAutoPlayEnabled());
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onAutoPlayChanged(isChecked);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        adapter = new VideoListAdapter(getContext(), new CommentLayoutProvider());
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // 6dp gap after each item.
        recyclerView.addItemDecoration(new ItemSpaceDecoration(DisplayUtils.dipToPx(context, 6)));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int beforePos) {
                if (listener != null) {
                    listener.onLoadMoreRequested(beforePos);
                }
            }
        });
        adapter.setItems(videos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * One third of the default display's width, used as the offset from the strip's start edge
     * when scrolling to an item. For example, a 1080px screen gives 360px.
     */
    private int getOffset() {
        return ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3;
    }
    
    /**
     * lastItemPos is used only on the first fill. Later batches must be non-empty, because their
     * first item's sortOrder decides the side. A batch whose first sortOrder equals that of the
     * current first item is ignored.
     */
    public void appendVideos(List<VideoResInfo> newVideos, int lastItemPos) {
        if (videos.size() <= 0) {
            videos.addAll(newVideos);
            adapter.notifyDataSetChanged();
            if (lastItemPos >= 0) {
                layoutManager.scrollToPositionWithOffset(lastItemPos, getOffset());
            }
        } else {
            if (newVideos.get(0).sortOrder > videos.get(0).sortOrder) { // Append to end of list
                // If the strip shows its last item and that item is an ad, the view is re-pinned
                // to that item after the insert at the one-third offset.
                int curBottom = layoutManager.findLastVisibleItemPosition();
                // 判断此时列表是否滚动到底部，且最后一项为广告类型
                boolean needScroll = (curBottom == videos.size() - 1 && videos.get(curBottom).isAd);
                videos.addAll(newVideos);
                adapter.notifyItemRangeInserted(videos.size() - newVideos.size(), newVideos.size());

                if (needScroll) {
                    layoutManager.scrollToPositionWithOffset(curBottom, getOffset());
                }
            } else if (newVideos.get(0).sortOrder < videos.get(0).sortOrder) { // Prepend to head of list
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                // 判断此时列表是否在第一个位置，且第一项为广告类型
                boolean needScroll = (firstVisibleItemPos == 0 && videos.get(0).isAd);
                videos.addAll(0, newVideos);
                adapter.notifyItemRangeInserted(0, newVideos.size());

                if (needScroll) {
                    // Inserting at 0 shifts the old items by the batch size, so position
                    // newVideos.size() is the former first item. With 5 new videos, old item 0 is
                    // now at 5.
                    layoutManager.scrollToPositionWithOffset(newVideos.size(), getOffset());
                }
            }
        }
    }

    public boolean isEmpty() {
        return videos == null || videos.size() == 0;
    }

    public int getDataSize() {
        return videos == null ? 0 : videos.size();
    }
    
    public VideoResInfo getVideo(int pos) {
        // Returns null for any position at or past the end of the list.
        if (videos == null || pos > videos.size() - 1) {
            return null;
        }
        return videos.get(pos);
    }

    public void setListener(HeaderActionListener listener) {
        this.listener = listener;
    }

    public void setThemeVideoListener(VideoListAdapter.VideoClickListener listener) {
        adapter.setOnVideoClickListener(listener);
    }

    public void setTitle(String t) {
        titleView.setText(t);
    }
    
    public void setHeaderVisible(boolean visible) {
        headerLayout.setVisibility(visible ? VISIBLE : GONE);
    }
}
