package com.dalvavex.video.search.result;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Every row uses one layout. TYPE_EXTRA is never returned, and getViewTypeCount must stay 1 to match.
 */
public class ResultItemType implements ItemTypeProvider<VideoResInfo> {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EXTRA = 1;

    @Override
    public int getLayoutId(int type, VideoResInfo data) {
        return R.layout.video_relate_list_item;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position, VideoResInfo data) {
        return TYPE_NORMAL;
    }
}
