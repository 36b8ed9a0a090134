/*
 * Maps each list entry to a view type by checking its runtime class, and maps that type to a
 * layout resource. getLayoutId calls getItemViewType on every call rather than caching the type,
 * so adding a new entry kind means adding a constant, a branch in getItemViewType and a case in
 * getLayoutId. getViewTypeCount must stay above the highest constant, because types are used as
 * indices from 0 up.
 */
package com.dalvavex.video.video.adapter;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.keyword.KeywordList;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.video.model.ItemIdData;
import com.dalvavex.video.video.model.RecommendAuthors;
import com.dalvavex.video.video.model.RecommendVideos;
import com.dalvavex.video.video.model.VideoFeed;

public class VideoListItemTypes implements ItemTypeProvider<VideoItem> {

    /**
     * Types run from 0 to 8. TYPE_NONE covers null or unrecognised entries, so nine distinct
     * values can be returned.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_SUBJECT = 2;
    public static final int TYPE_FOCUS = 3;
    public static final int TYPE_LAST_REFRESH = 4;
    public static final int TYPE_FOCUS_RECOMMEND_VIDEO = 5;
    public static final int TYPE_FOCUS_RECOMMEND_MEDIA = 6;
    public static final int TYPE_HOT_WORD = 7;
    public static final int TYPE_INCOME = 8;
    public static final int TYPE_COUNT = 9;

    /**
     * Returned by getViewTypeCount. It must equal the number of type constants (nine, TYPE_NONE
     * through TYPE_INCOME), or a returned type would fall outside the declared range.
     */
    private static final int ITEM_TYPE_COUNT = 9;

    @Override
    public int getLayoutId(int position, VideoItem data) {
        // The default stays video_list_item for TYPE_NONE, so a null or unknown entry still
        // inflates the plain video layout.
        int id = R.layout.video_list_item;
        int type = getItemViewType(position, data);
        // TYPE_NONE has no case and falls through to the default above. TYPE_VIDEO sets the same
        // id explicitly.
        switch (type) {
            case TYPE_VIDEO:
                id = R.layout.video_list_item;
                break;
            case TYPE_SUBJECT:
                id = R.layout.video_list_subject_item;
                break;
            case TYPE_FOCUS:
                id = R.layout.video_list_focus_item;
                break;
            case TYPE_LAST_REFRESH:
                id = R.layout.video_list_last_refresh_item;
                break;
            case TYPE_FOCUS_RECOMMEND_VIDEO:
                id = R.layout.video_list_focus_recommend_video_item;
                break;
            case TYPE_FOCUS_RECOMMEND_MEDIA:
                id = R.layout.video_list_focus_recommend_media_item;
                break;
            case TYPE_HOT_WORD:
                id = R.layout.video_list_hot_word_item;
                break;
            case TYPE_INCOME:
                id = R.layout.category_list_native_income_item;
                break;
        }
        return id;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position, VideoItem data) {
        // A null entry returns TYPE_NONE straight away, before any instanceof check.
        int type = TYPE_NONE;
        if (data == null) {
            return type;
        }
        // The first matching class wins, so if one model type extends another, the subclass must
        // be tested first. For example, VideoFeed extends UserInfo2 and is tested as its own type
        // here.
        if (data instanceof SubjectItem) {
            type = TYPE_SUBJECT;
        } else if (data instanceof VideoResInfo) {
            type = TYPE_VIDEO;
        } else if (data instanceof VideoFeed) {
            type = TYPE_FOCUS;
        } else if (data instanceof ItemIdData) {
            type = TYPE_LAST_REFRESH;
        } else if (data instanceof RecommendVideos) {
            type = TYPE_FOCUS_RECOMMEND_VIDEO;
        } else if (data instanceof RecommendAuthors) {
            type = TYPE_FOCUS_RECOMMEND_MEDIA;
        } else if (data instanceof KeywordList) {
            type = TYPE_HOT_WORD;
        } else if (data instanceof IncomeData) {
            type = TYPE_INCOME;
        }
        return type;
    }
}
