/*
 * Warms the local media cache for videos ahead of playback. preCache precaches directly when the
 * video already has a URL. Otherwise fetchAndCache requests the play URL, and a PreCacheRunnable
 * registered under the video id does the precache when the response arrives. cancelPreCache
 * removes that registration, so a late response does nothing, and cancels a precache already
 * started. Every public path first requires a network connection, and precaching happens only
 * while PlayerConst.isInBackground() returns true.
 */
package com.dalvavex.video.widget.video;

import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.PlayerConst;
import com.dalvavex.video.video.model.VideoUrlLoader;

import java.util.HashMap;

import net.qihoo.videocloud.LocalServer;

import org.json.JSONObject;

public class VideoPreLoader {
    private static final String TAG = "VideoPreLoader";

    private static final int PRECACHE_TIMEOUT_MS = 800;

    /**
     * Pending fetches keyed by video id. An entry lives from request start until the response
     * arrives, the request fails, cancelPreCache runs or clearPending runs. Access is guarded by
     * synchronizing on the map itself.
     */
    private static final HashMap<String, PreCacheRunnable> pendingRequests = new HashMap<>();

    private static class PreCacheRunnable implements Runnable {

        VideoResInfo video;

        public PreCacheRunnable() {
        }

        public void setVideo(VideoResInfo video) {
            this.video = video;
        }

        @Override
        public void run() {
            // Rechecks id and URL after parsing, since the response may not have supplied a URL.
            // The background flag is checked again because it may have changed while the request
            // was in flight.
            if (video != null
                    && !TextUtils.isEmpty(video.id)
                    && !TextUtils.isEmpty(video.getUrl())
                    && PlayerConst.isInBackground()) {
                Logger2.debug(TAG, "PreCacheRunnable doPreCache id = " + video.id);
                String url = video.getUrl();
                LocalServer.doPrecache(video.getResolvedUrl(), url, PRECACHE_TIMEOUT_MS);
            }
        }
    }

    public static void preCache(VideoResInfo videoInfo) {
        if (!NetworkUtils.isConnected(AppContextHolder.getContext())) {
            return;
        }
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.id)) {
            String url = videoInfo.getUrl();
            if (TextUtils.isEmpty(url)) {
                fetchAndCache(videoInfo);
            } else if (PlayerConst.isInBackground()) {
                Logger2.debug(TAG, "doPreCache id = " + videoInfo.id);
                LocalServer.doPrecache(videoInfo.getResolvedUrl(), url, PRECACHE_TIMEOUT_MS);
            }
        }
    }

    public static void cancelPreCache(VideoResInfo videoInfo) {
        if (!NetworkUtils.isConnected(AppContextHolder.getContext())) {
            return;
        }
        if (videoInfo != null && videoInfo.id != null) {
            synchronized (pendingRequests) {
                pendingRequests.remove(videoInfo.id);
            }
            Logger2.debug(TAG, "cancelPrecache id = " + videoInfo.id);

            if (PlayerConst.isInBackground()) {
                LocalServer.cancelPrecache(videoInfo.getResolvedUrl());
            }
        }
    }

    private static void fetchAndCache(final VideoResInfo video) {
        // Registers the runnable before enqueuing, so a cancel issued while the request is in
        // flight can remove it. A second fetch for the same id replaces the first runnable:
        // whichever response arrives first runs it, and the other finds nothing.
        String url = UrlBuilder.videoPlayUrl(video.id, video.extension, video.postfix, "0", null);
        PreCacheRunnable runnable = new PreCacheRunnable();
        synchronized (pendingRequests) {
            pendingRequests.put(video.id, runnable);
        }

        JsonRequest request = new JsonRequest(url, TAG, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                VideoUrlLoader.parseResponse(video, result);
                PreCacheRunnable runnableToRun;
                synchronized (pendingRequests) {
                    // Removing rather than reading consumes the registration, so the precache runs
                    // at most once per registration. Null here means the fetch was cancelled or
                    // cleared.
                    runnableToRun = pendingRequests.remove(video.id);
                }
                if (runnableToRun != null) {
                    runnableToRun.setVideo(video);
                    runnableToRun.run();
                }
            }

            @Override
            public void onFailure(HttpException e) {
                synchronized (pendingRequests) {
                    pendingRequests.remove(video.id);
                }
            }
        });
        request.setNeedsSign(true);
        request.setEncryption(true);
        request.setEncryptedRetry(true);
        HttpClient.enqueue(request, true);
    }

    public static void clearPending() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }
}
