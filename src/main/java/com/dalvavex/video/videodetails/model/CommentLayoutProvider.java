/*
 * Picks list-item layouts for VideoResInfo rows: items with isAd set get VIEW_PLAYING and the
 * playing layout, while all others, including null data, get the normal one.
 */
package com.dalvavex.video.videodetails.model;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.common.BaseVideoAdapter;
import com.dalvavex.video.datamanager.VideoResInfo;

public class CommentLayoutProvider implements BaseVideoAdapter.ViewTypeProvider<VideoResInfo>{

    public static final int VIEW_NORMAL = 0;
    public static final int VIEW_PLAYING = 1;

    @Override
    public int getLayoutId(int viewType) {
        int rs = R.layout.detail_list_header_item_normal;
        // Any view type other than the two constants falls back to the normal layout.
        if (viewType == VIEW_NORMAL) {
            rs = R.layout.detail_list_header_item_normal;
        } else if (viewType == VIEW_PLAYING) {
            rs = R.layout.detail_list_header_item_playing;
        }
        return rs;
    }

    @Override
    public int getViewType(int position, VideoResInfo data) {
        int rs = VIEW_NORMAL;
        if (data != null && data.isAd) {
            rs = VIEW_PLAYING;
        }
        return rs;
    }

}
