package com.dalvavex.video.sdk.listener;

import android.content.Context;

/**
 * Told of a video's play events; postfix is the video's postfix data from the server.
 */
public interface VideoPlayListener {

    void OnStart(Context context, String videoId, String postfix);

    void OnPause(Context context, String videoId, String postfix);

    void OnResume(Context context, String videoId, String postfix);

    void OnPlayFinish(Context context, String videoId, String postfix);

    /** The user left the video before it finished. */
    void OnPlayExit(Context context, String videoId, String postfix);

    void OnFullScreen(Context context, String videoId, boolean isFull, String postfix);
}
