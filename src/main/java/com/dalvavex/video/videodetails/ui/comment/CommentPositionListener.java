/*
 * Callback interface through which a scroll position is reported as an int.
 */
package com.dalvavex.video.videodetails.ui.comment;

public interface CommentPositionListener {

    void onPositionChanged(int currentPos);
}
