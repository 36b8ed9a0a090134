/*
 * Implements VideoController.ControllerCallback with no behaviour. Every event method has an empty
 * body, isCallbackActive always reports false and fetchNextVideo always returns null. A controller
 * given this object therefore gets no next video, and its playback, fullscreen, progress and error
 * notifications have no effect.
 */
package com.dalvavex.video.widget.video;

import com.dalvavex.video.datamanager.VideoResInfo;

public class NoOpVideoControllerListener implements VideoController.ControllerCallback {

    @Override
    public boolean isCallbackActive() {
        return false;
    }

    @Override
    public VideoResInfo fetchNextVideo(VideoController.VideoReadyListener callback) {
        return null;
    }

    @Override
    public void onPlayerBack() {

    }

    @Override
    public void onPlayerMenu() {

    }

    @Override
    public void onFullScreenEnter() {

    }

    @Override
    public void onFullScreenExit() {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onStatusChange(int status) {

    }

    @Override
    public void onPlayEnd(int error) {

    }

    @Override
    public void onBufferUpdate(int position, int bufferingPer) {

    }

    @Override
    public void onProgressUpdate(int position, int currentFrame) {

    }

    @Override
    public void onPlayError(VideoResInfo info) {

    }

    @Override
    public void onPlayWithPosition(VideoResInfo info, int position) {

    }

    @Override
    public void onOpenDetail() {

    }

    @Override
    public void onPlayDismiss() {

    }

    @Override
    public void onPlayCompleted() {

    }

}
