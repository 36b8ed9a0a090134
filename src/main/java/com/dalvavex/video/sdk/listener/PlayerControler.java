package com.dalvavex.video.sdk.listener;

/**
 * Lets the host app control the player of one of the SDK's screens (VideoSdk.getPlayerControler).
 */
public interface PlayerControler {

    void stopVideo();

    void pauseVideo();

    void resumevideo();
}
