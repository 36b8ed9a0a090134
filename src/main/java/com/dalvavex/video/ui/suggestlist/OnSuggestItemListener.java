/*
 * Receives a tapped suggested video together with a reported position.
 */
package com.dalvavex.video.ui.suggestlist;

import com.dalvavex.video.datamanager.VideoResInfo;

public interface OnSuggestItemListener {
    void onItemClick(VideoResInfo item, int position);
}
