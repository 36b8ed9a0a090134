/*
 * A header view that shows hot topics in a horizontal RecyclerView, hidden until setData receives
 * a non-empty list. TopicTypeProvider turns each topic's layoutType string into one of four view
 * types and their layouts, and TopicAdapter fills the matching views, opens the topic on click and
 * reports a show event for every bind. SpacingItemDecoration adds space after each item and a left
 * margin before the first one.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.common.BaseVideoAdapter;
import com.dalvavex.video.adapter.common.ItemHolder;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.launch.VideoNavigator;

import java.util.ArrayList;

/**
 *
 * 创建头部的热门话题区域及展示逻辑
 *
 */
public class VideoListTopicHeader extends RelativeLayout {

    private TopicAdapter adapter;

    private RecyclerView topicRecycler;

    private SpacingItemDecoration spacingDecoration;

    /**
     * Set only by the two-argument constructor; the other constructors leave 0, so their events
     * are labelled "timeline_0".
     */
    private int timelineType;

    public VideoListTopicHeader(Context context, int timelineType) {
        super(context);
        // Assigned before initViews because initViews passes it into the adapter; after that,
        // changing the field does not reach the adapter.
        this.timelineType = timelineType;
        initViews();
    }

    public VideoListTopicHeader(Context context) {
        super(context);
        initViews();
    }

    public VideoListTopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoListTopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setData(ArrayList<CategoryInfo.Topic> topics) {
        // A null or empty list hides the whole row and leaves the adapter's previous items in
        // place.
        if (topics == null || topics.size() == 0) {
            topicRecycler.setVisibility(View.GONE);

            return;
        }

        topicRecycler.setVisibility(View.VISIBLE);

        adapter.setItems(topics);
    }

    private void initViews() {
        // The layout is inflated into this view, and the RecyclerView starts GONE until setData
        // shows it.
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.video_list_header_topic, this, true);
        topicRecycler = (RecyclerView) v.findViewById(R.id.topic_recycler);

        adapter = new TopicAdapter(getContext(), new TopicTypeProvider(), timelineType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 0 is LinearLayoutManager.HORIZONTAL, so topics scroll sideways.
        layoutManager.setOrientation(0);
        int itemSpace = getContext().getResources().getDimensionPixelOffset(R.dimen.home_topic_header_item_space);
        spacingDecoration = new SpacingItemDecoration(itemSpace);
        topicRecycler.removeItemDecoration(spacingDecoration);
        topicRecycler.addItemDecoration(spacingDecoration);
        topicRecycler.setLayoutManager(layoutManager);
        topicRecycler.setAdapter(adapter);

        topicRecycler.setVisibility(GONE);
    }

    /**
     * Keeps its own timeline type for the event labels, since it is a static class with no access
     * to the header's fields.
     */
    private static class TopicAdapter extends BaseVideoAdapter<CategoryInfo.Topic> {
        private int timelineType;

        protected TopicAdapter(Context mContext, int layoutResId, int timelineType) {
            super(mContext, layoutResId);
            this.timelineType = timelineType;
        }

        protected TopicAdapter(Context mContext, ViewTypeProvider viewTypeProvider, int timelineType) {
            super(mContext, viewTypeProvider);
            this.timelineType = timelineType;
        }

        @Override
        public void onBindItem(ItemHolder holder, CategoryInfo.Topic item, int position) {
            final CategoryInfo.Topic topic = item;

            // The view type comes from TopicTypeProvider through getItemViewType, so each branch
            // binds the views that its layout contains.
            switch (getItemViewType(position)) {
                case TopicTypeProvider.TYPE_1: {
                    bindTypeOne(holder, topic);

                    break;
                }
                case TopicTypeProvider.TYPE_2: {
                    bindTypeTwo(holder, topic);

                    break;
                }
                case TopicTypeProvider.TYPE_3: {
                    bindTypeThree(holder, topic);

                    break;
                }
                case TopicTypeProvider.TYPE_4: {
                    bindTypeFour(holder, topic);

                    break;
                }
            }

            // The listener captures the final topic so a click opens the topic bound at that time,
            // using the application context rather than the view's.
            holder.setOnItemClickListener(new ItemHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    VideoNavigator.openTopic(AppContextHolder.getContext(), topic.id);
                    //Report entrance click.
                    EventReporter.reportTheme(context, "scream_theme", "entrance_click",
                            "timeline_" + timelineType, "", topic.id);
                }
            });
            //Report entrance show.
            EventReporter.reportTheme(context, "scream_theme", "entrance_show",
                    "timeline_" + timelineType, "", topic.id);
        }

        /**
         * Types 1 and 2 bind the same cover and title; only their layouts differ.
         */
        private void bindTypeOne(ItemHolder holder, CategoryInfo.Topic topic) {
            holder.setImageUrl(R.id.topic_icon, topic.cover);
            holder.setText(R.id.topic_name, topic.title);
        }

        private void bindTypeTwo(ItemHolder holder, CategoryInfo.Topic topic) {
            holder.setImageUrl(R.id.topic_icon, topic.cover);
            holder.setText(R.id.topic_name, topic.title);
        }

        private void bindTypeThree(ItemHolder holder, CategoryInfo.Topic topic) {
            TextView topicName = (TextView) holder.findView(R.id.topic_name);
            topicName.setText(topic.title);
            // Color.parseColor throws on an empty or unknown color string (a missing field is
            // parsed as ""), so such a value is skipped and leaves the view's current color.
            if (topic.textColor != null) {
                try {
                    topicName.setTextColor(Color.parseColor(topic.textColor));
                } catch (RuntimeException ignored) {
                }
            }
            if (topic.bgColor != null) {
                try {
                    topicName.setBackgroundColor(Color.parseColor(topic.bgColor));
                } catch (RuntimeException ignored) {
                }
            }
        }

        private void bindTypeFour(ItemHolder holder, CategoryInfo.Topic topic) {
            holder.setImageUrl(R.id.topic_icon, topic.cover);
            holder.setText(R.id.topic_name, topic.title);
            TextView topicCount = (TextView) holder.findView(R.id.topic_count);
            // Null-checked because the count view is looked up by id and may be absent from the
            // layout; the count fills the formatted string resource.
            if (topicCount != null) {
                topicCount.setText(AppContextHolder.getContext().getString(R.string.video_list_topic_header_video_count, topic.videoCount));
            }
        }
    }

    /**
     * The four constants are view types 0 to 3; getLayoutId maps 0, 1 and 2 to their own layouts
     * and any other value to the type 4 layout.
     */
    private static class TopicTypeProvider implements BaseVideoAdapter.ViewTypeProvider<CategoryInfo.Topic> {
        public static final int TYPE_1 = 0;
        public static final int TYPE_2 = 1;
        public static final int TYPE_3 = 2;
        public static final int TYPE_4 = 3;

        @Override
        public int getLayoutId(int viewType) {
            return viewType == TYPE_1 ? R.layout.video_list_header_topic_item_type_1
                    : 1 == viewType ? R.layout.video_list_header_topic_item_type_2
                    : 2 == viewType ? R.layout.video_list_header_topic_item_type_3
                    : R.layout.video_list_header_topic_item_type_4;
        }

        @Override
        public int getViewType(int position, CategoryInfo.Topic item) {
            // A null item, "1", null or any unknown layoutType gives TYPE_1; only "2", "3" and "4"
            // pick the other types.
            int type = TYPE_1;
            if (item != null) {
                if (!"1".equals(item.layoutType)) {
                    if ("2".equals(item.layoutType)) {
                        type = TYPE_2;
                    } else if ("3".equals(item.layoutType)) {
                        type = TYPE_3;
                    } else if ("4".equals(item.layoutType)) {
                        type = TYPE_4;
                    }
                }
            }

            return type;
        }
    }

    /**
     * Adds spacing pixels to the right of each item, and 13 dp to the left of the item at adapter
     * position 0; e.g. spacing 8 puts 8 px between items and after the last one.
     */
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
            if (parent.getChildPosition(view) == 0) {
                outRect.left = DisplayUtils.dp2px(AppContextHolder.getContext(), 13.0F);
            }
        }
    }
}
