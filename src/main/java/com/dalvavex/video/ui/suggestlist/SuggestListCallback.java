/*
 * Lets a suggestion list request a refresh or next page, and report selection.
 */
package com.dalvavex.video.ui.suggestlist;

import com.dalvavex.video.datamanager.VideoResInfo;

public interface SuggestListCallback {

    void onRefresh();

    void onLoadMore();

    void onItemSelected(VideoResInfo item);
}
