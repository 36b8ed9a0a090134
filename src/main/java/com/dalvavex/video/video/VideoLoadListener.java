/*
 * Receives error, loaded and empty outcomes of a video load.
 */
package com.dalvavex.video.video;

public interface VideoLoadListener{
    void onError(int code);
    void onLoaded();
    void onEmpty();
}
