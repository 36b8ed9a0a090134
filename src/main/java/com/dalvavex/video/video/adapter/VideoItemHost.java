/*
 * Contract for a list item exposing its video, player controller, position and view type, plus
 * recycle and resume hooks.
 */
package com.dalvavex.video.video.adapter;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.widget.video.VideoController;

public interface VideoItemHost {
    VideoResInfo getVideo();
    VideoController getController();
    void recycle();
    void resume();
    int getPosition();
    int getViewType();
}
