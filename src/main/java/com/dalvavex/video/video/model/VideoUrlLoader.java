/*
 * Resolves a video's playable resources by sending its fullUrl as a signed, encrypted JSON
 * request, then fills the item's wifi and 4g resources through parseResponse and reports timing
 * and errors. The two request methods share urlRequestTimes as an in-flight guard. An entry is
 * added before enqueueing and removed either in reportRequestTime on success or in onFailure, so a
 * second request for the same URL is refused until then. vidRequestTimes stores the same start
 * time under the video id for a single later read through takeRequestTime. The callback runs on
 * every path that returns true.
 */
package com.dalvavex.video.video.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.network.NetworkUtils;
import com.dalvavex.report.ErrorReporter;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.utils.Logger;
import com.dalvavex.utils.thread.ThreadHelper;
import com.dalvavex.video.R;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.playcount.PlayCountManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUrlLoader {

    /**
     * Start time in milliseconds keyed by video id. It is compound-accessed under its own lock and
     * drained by takeRequestTime.
     */
    public static final Map<String, Long> vidRequestTimes =
            Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Presence of a URL key marks a request in flight, and its value is the start time used for
     * the timing report.
     */
    protected static final Map<String, Long> urlRequestTimes =
            Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Removes the entry, so only the first call for a vid gets the time. Later calls, an empty vid
     * or an unknown vid return 0.
     */
    public static long takeRequestTime(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return 0;
        }
        Long time;
        synchronized (vidRequestTimes) {
            time = vidRequestTimes.remove(vid);
        }
        long startTime = time == null ? 0 : time.longValue();
        return startTime;
    }

    /**
     * 请求播放地址
     * @param video 视频实体
     * @param callback 播放地址获取完毕后执行
     * @return 参数无效或该地址已在请求中时返回 false
     */
    public static boolean requestPlayUrl(
            final Context context, final VideoResInfo video, final Runnable callback
    ) {
        if (context == null || video == null || callback == null) {
            return false;
        }
        // An item that already has a URL skips the network and runs the callback synchronously on
        // the caller's thread.
        if (!TextUtils.isEmpty(video.getUrl())) {
            callback.run();
            return true;
        }
        final String url = video.fullUrl;
        // Returns false without running the callback when there is nothing to request or the same
        // URL is already pending.
        if (TextUtils.isEmpty(url) || urlRequestTimes.containsKey(url)) {
            return false;
        }
        // With no network, no request is made and no times are recorded. The callback is posted
        // with delay 0 instead of being run inline, and true is still returned.
        if (!NetworkUtils.isNetworkAvailable(true)) {
            ThreadHelper.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.run();
                        }
                    }, 0);
        } else {
            // Both maps get the same timestamp, so the per-URL timing report and takeRequestTime
            // measure from one moment.
            final long startTime = System.currentTimeMillis();
            urlRequestTimes.put(url, startTime);
            if (!TextUtils.isEmpty(video.id)) {
                synchronized (vidRequestTimes) {
                    vidRequestTimes.put(video.id, startTime);
                }
            }
            JsonRequest request = new JsonRequest(
                    url, context, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    // Also removes the URL from urlRequestTimes, which releases the in-flight
                    // guard on success.
                    reportRequestTime(url, context, video.id, true);
                    // Content errors are reported only while the network is up. The callback runs
                    // whether or not parsing succeeded.
                    if (!VideoUrlLoader.parseResponse(video, object)) {
                        if (NetworkUtils.isNetworkAvailable(true)) {
                            reportPlayError(context, video, object);
                        }
                    }
                    callback.run();
                }

                @Override
                public void onFailure(HttpException error) {
                    // Releases the guard first, so a retry of the same URL is accepted even if
                    // reporting below fails.
                    urlRequestTimes.remove(url);

                    // Error code -500008 is treated as cancelled and not reported. A null error is
                    // reported.
                    boolean cancelled = error != null
                            && error.getErrorCode() == -500008;
                    if (!cancelled && NetworkUtils.isNetworkAvailable(true)) {
                        reportRequestFailure(context, url, video, error);
                    }
                    callback.run();
                }
            });
            // Requests are sent signed and encrypted at priority 2, with encrypted retry enabled.
            request.setNeedsSign(true);
            request.setEncryption(true);
            request.setPriority(2);
            request.setEncryptedRetry(true);
            HttpClient.enqueue(request, true);
        }

        return true;
    }

    /**
     * Same flow as requestPlayUrl, except that it always requests even when the item already has a
     * URL, and passes false instead of true to HttpClient.enqueue.
     */
    public static boolean requestPlayUrlWithoutCache(
            final Context context, final VideoResInfo video, final Runnable callback) {
        if (context == null || video == null || callback == null) {
            return false;
        }
        final String url = video.fullUrl;
        if (TextUtils.isEmpty(url) || urlRequestTimes.containsKey(url)) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(true)) {
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    callback.run();
                }
            }, 0);
        } else {
            final long startTime = System.currentTimeMillis();
            urlRequestTimes.put(url, startTime);
            if (!TextUtils.isEmpty(video.id)) {
                synchronized (vidRequestTimes) {
                    vidRequestTimes.put(video.id, startTime);
                }
            }
            JsonRequest request = new JsonRequest(
                    url, context, new ResponseCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            reportRequestTime(url, context, video.id, true);
                            if (!parseResponse(video, object)) {
                                if (NetworkUtils.isNetworkAvailable(true)) {
                                    reportPlayError(context, video, object);
                                }
                            }
                            callback.run();
                        }

                        @Override
                        public void onFailure(HttpException error) {
                            urlRequestTimes.remove(url);

                            boolean cancelled = error != null
                                    && error.getErrorCode() == -500008;
                            if (!cancelled && NetworkUtils.isNetworkAvailable(true)) {
                                reportRequestFailure(context, url, video, error);
                            }
                            callback.run();
                        }
                    });
            request.setNeedsSign(true);
            request.setEncryption(true);
            request.setPriority(2);
            request.setEncryptedRetry(true);
            HttpClient.enqueue(request, false);
        }

        return true;
    }

    private static void reportRequestTime(String url, Context context, String vid, boolean success) {
        // Elapsed time counts only when it is positive and under 30 minutes (1,800,000 ms). It is
        // sent in seconds, for example start 1000 and end 3500 gives 2.5.
        long startTime = urlRequestTimes.remove(url);
        long endTime = System.currentTimeMillis();
        if (endTime - startTime > 0 && endTime - startTime < 30 * 60 * 1000) {
            EventReporter.report(
                    context, "scream_gettime", vid, String.valueOf(
                            (endTime - startTime) == 0 ? 0 : (float)(endTime - startTime) / 1000f), ""
            );
        }
    }

    private static void reportPlayError(Context context, VideoResInfo video, JSONObject object) {
        if (context == null || video == null) {
            return;
        }
        // The index holds the errno that parseResponse stored. Value 200000 sends only a
        // "videolost" event. Any other value sends a play_error event with -500005 and the index,
        // plus an error report carrying the raw response.
        if (video.index == 200000) {
            EventReporter.report(context, "scream_error", video.id, "videolost");
        } else {
            EventReporter.report(
                    context, "scream_error", video.id, "play_error",
                    String.valueOf(-500005), "geturl", String.valueOf(video.index)
            );
            ErrorReporter.report(
                    "geturl", "content error vid:" + video.id + " e:" + (object == null
                            ? "" : object.toString())
            );
        }
    }

    private static void reportRequestFailure(
            Context context, String url, VideoResInfo video, HttpException error
    ) {
        if (context == null || video == null) {
            return;
        }
        // Title and detail get their "desurl:" or "body:" prefix only when non-empty. They are
        // appended directly after the message with no separator, and the whole string goes to both
        // the event and the log.
        String e0t = error == null ? null : error.getErrorTitle();
        e0t = TextUtils.isEmpty(e0t) ? "" : "desurl:" + e0t;
        String e0d = error == null ? null : error.getErrorDetail();
        e0d = TextUtils.isEmpty(e0d) ? "" : "body:" + e0d;
        String info = "srcurl:" + url
                + " err:" + (error == null ? "" : error.getMessage())
                + e0t + e0d;
        EventReporter.report(
                context, "scream_error", video.id, "play_error",
                (error == null ? "" : String.valueOf(error.getErrorCode()))
                , "geturl", info);
        ErrorReporter.report(
                "geturl", "onFailure vid:" + video.id + " e:" + (error == null ? "" : error.getMessage())
        );
        Logger.log(false, "geturl fail " + info);
    }

    /**
     * Builds the caption text. A show time within the last 24 hours comes first, followed by the
     * play count. As a side effect the formatted count is also stored in video.ext.
     */
    public static String buildVideoInfo(Context context, VideoResInfo video){
        StringBuilder builder = new StringBuilder("");
        if(video != null){
            long now = System.currentTimeMillis();
            // showTime is in seconds and is scaled to milliseconds before comparing against the
            // 86,400,000 ms window. A zero or negative value skips the time part.
            if(video.showTime > 0
                    && now - video.showTime * 1000 < 24 * 3600 * 1000) {
                builder.append(FormatUtil.formatTime(video.showTime * 1000));
                builder.append("\u53d1\u5e03");
                builder.append("  ");
            }

            // The count comes from PlayCountManager given the id and the item's own playCount. A
            // count of zero or less leaves video.ext untouched and adds nothing.
            if(PlayCountManager.getInstance().getPlayCount(video.id, video.playCount) > 0) {
                video.ext = (String.format(context.getString(R.string.video_list_item_play_count_format), FormatUtil.formatCount(
                        PlayCountManager.getInstance().getPlayCount(video.id, video.playCount),
                        "%1$d\u4e07",
                        "%1$s\u4ebf")));
                builder.append(video.ext);
            }
        }
        return builder.toString();
    }


    /**
     * A null object or a missing data object returns false. The video must be non-null whenever
     * the object is.
     */
    public static boolean parseResponse(VideoResInfo video, JSONObject object){
        if (object != null) {
            // A non-zero errno is copied into video.index for reportPlayError. A missing errno
            // reads as 0 and counts as success.
            if (object.optInt("errno") != 0) {
                video.index = object.optInt("errno");
                return false;
            } else {
                JSONObject data = object.optJSONObject("data");
                // A data object is enough for success. When resources is absent, true is returned
                // without touching either resource.
                if (data != null) {
                    JSONObject resources = data.optJSONObject("resources");
                    if (resources != null) {
                        // Both resources are stamped with fetch times before being parsed from
                        // their wifi and 4g sub-objects, which may be null.
                        video.resourceWifi.fetchTime = System.currentTimeMillis();
                        video.resource4g.fetchTime = System.currentTimeMillis();
                        video.resourceWifi.parse(resources.optJSONObject("wifi"));
                        video.resource4g.parse(resources.optJSONObject("4g"));
                    }
                    return true;
                }
            }
        }
        return false;
    }

}
