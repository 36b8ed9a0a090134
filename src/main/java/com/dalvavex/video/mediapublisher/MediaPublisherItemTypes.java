/*
 * Gives every video row the same layout and view type, whatever its position or data.
 */
package com.dalvavex.video.mediapublisher;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.datamanager.VideoResInfo;

public class MediaPublisherItemTypes implements ItemTypeProvider<VideoResInfo> {
    public static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_ALT = 1;

    public MediaPublisherItemTypes() {
    }

    @Override
    public int getLayoutId(int viewType, VideoResInfo data) {
        return R.layout.video_media_publisher_list_item;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above every value getItemViewType returns; with one type, only 0
        // (VIEW_TYPE_DEFAULT) is valid.
        return 1;
    }

    @Override
    public int getItemViewType(int position, VideoResInfo videoResInfo) {
        return VIEW_TYPE_DEFAULT;
    }
}
