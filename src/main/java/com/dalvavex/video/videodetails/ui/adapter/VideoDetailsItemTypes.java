/*
 * Gives each list item a view type based on its runtime class, and each type a layout resource,
 * for the video details adapter. getLayoutId works out the type through getItemViewType, so the
 * two always agree for the same item. A null item or an unknown class gets TYPE_IDLE and the idle
 * layout, which TYPE_PLACEHOLDER also uses.
 */
package com.dalvavex.video.videodetails.ui.adapter;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.videodetails.bean.EmptyCommentItem;
import com.dalvavex.video.videodetails.bean.RelateMoreItem;

public class VideoDetailsItemTypes implements ItemTypeProvider<VideoItem> {
    public static final int TYPE_IDLE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_PLACEHOLDER = 3;
    public static final int TYPE_COMMENT = 4;
    public static final int TYPE_EMPTY_COMMENT = 5;
    public static final int TYPE_AD = 6;
    /**
     * The types run from 0 to 6 and the count is 7; a new type constant must stay below this
     * count, so adding one means raising it.
     */
    private static final int TYPE_COUNT = 7; // 视图类型数量

    public VideoDetailsItemTypes() {

    }

    @Override
    public int getLayoutId(int position, VideoItem videoItem) {
        int itemViewType = getItemViewType(position, videoItem);
        int layoutId;
        switch (itemViewType) {
            case TYPE_VIDEO:
                layoutId = R.layout.video_relate_list_item_new;
                break;
            case TYPE_MORE:
                layoutId = R.layout.video_detail_relate_more_layout;
                break;
            case TYPE_PLACEHOLDER:
                layoutId = R.layout.video_detail_idle_layout;
                break;
            case TYPE_COMMENT:
                layoutId = R.layout.fragment_video_details_comments_item;
                break;
            case VideoDetailsItemTypes.TYPE_EMPTY_COMMENT:
//                空评論
                layoutId = R.layout.fragment_video_details_comments_empty;
                break;
            case VideoDetailsItemTypes.TYPE_AD:
                layoutId = R.layout.detail_list_ad_item;
                break;
            // TYPE_IDLE and any unknown type both use the idle layout.
            case TYPE_IDLE:
            default:
                layoutId = R.layout.video_detail_idle_layout;
                break;
        }
        return layoutId;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position, VideoItem t) {
        // Checks run in order and the first matching class wins. The position is not used, and no
        // class is mapped to TYPE_PLACEHOLDER here.
        int itemViewType = TYPE_IDLE;
        if (t != null) {
            if (t instanceof VideoResInfo) {
                itemViewType = TYPE_VIDEO;
            } else if (t instanceof RelateMoreItem) {
                itemViewType = TYPE_MORE;
            } else if (t instanceof CommentsDecodeBean.CommentItem) {
                itemViewType = TYPE_COMMENT;
            } else if (t instanceof EmptyCommentItem) {
                itemViewType = TYPE_EMPTY_COMMENT;
            } else if (t instanceof IncomeData) {
                itemViewType = VideoDetailsItemTypes.TYPE_AD;
            }
        }
        return itemViewType;
    }
}
