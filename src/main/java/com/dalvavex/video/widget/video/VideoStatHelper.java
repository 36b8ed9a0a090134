/*
 * Aggregates playback statistics in static maps and reports them as EventReporter events. onStat
 * sums watch time for one video on one page, and on reaching a new video-page pair it first
 * flushes everything stored, so the map never holds more than one pair. flushStats converts totals
 * to seconds, reports them and also passes a JSON summary to AccountVerifier. statBuffering and
 * flushBuffering do the same for buffering gaps per video. onPlayAction and buildReferAndExt map
 * the numeric UI style to the page, control and referrer labels attached to play and click events.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.report.ActionReporter;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.blur.AccountVerifier;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatHelper {
    private static final String TAG = "VideoStatHelper";

    /**
     * Running totals for one video-page pair, in milliseconds until flushStats converts them.
     */
    static class VideoStatInfo {

        String videoId;

        long totalGap;

        long totalDuration;

        long maxProgress;

        String page;

        long startTime;

        @Override
        public String toString() {
            return "VideoStatInfo{" +
                    "totalGap=" + totalGap +
                    ", totalDur=" + totalDuration +
                    ", maxProgress=" + maxProgress +
                    ", page='" + page + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", start='" + startTime  + '\'' +
                    '}';
        }
    }

    /**
     * Keyed by videoId concatenated with page; for example, id v9 on page list gives v9list.
     */
    private static final Map<String, VideoStatInfo> statMap = new HashMap<>();

    public static void onStat(Context context, String videoId, long timeGap, String page, long totalDur, long maxProgress, long startTime) {

        Logger2.error(TAG, "onStat: ------------->");
        Logger2.error(TAG, "onStat: videoid" + videoId + " , timeGap:" + timeGap);
        String pageID = videoId + page;
        VideoStatInfo statInfo;
        // For the same pair, watch gaps accumulate while duration, progress and start time take
        // the newest values. Gaps of 3000 and 2000 ms give totalGap 5000, reported later as 5
        // seconds.
        if (statMap.containsKey(pageID)) {
            statInfo = statMap.get(pageID);
            if (statInfo == null) {
                statInfo = new VideoStatInfo();
            }
            statInfo.totalGap += timeGap;
            statInfo.totalDuration = totalDur;
            statInfo.maxProgress = maxProgress;
            statInfo.page = page;
            statInfo.videoId = videoId;
            statInfo.startTime = startTime;
            statMap.put(pageID, statInfo);
        } else {
            // A new pair flushes and clears all earlier entries first, so after the put this is
            // the only entry.
            flushStats(context);

            Logger2.error(TAG, "onStat put videoId = " + videoId + " timeGap = " + timeGap);
            statInfo = new VideoStatInfo();
            statInfo.totalGap = timeGap;
            statInfo.totalDuration = totalDur;
            statInfo.maxProgress = maxProgress;
            statInfo.page = page;
            statInfo.videoId = videoId;
            statInfo.startTime = startTime;
            statMap.put(pageID, statInfo);
        }
    }

    public static void flushStats(Context context) {
        if (statMap.size() > 0) {
            for (Map.Entry<String, VideoStatInfo> entry : statMap.entrySet()) {
                if (entry != null) {
                    VideoStatInfo value = entry.getValue();
                    if (value != null) {

                        // Each figure is truncated to whole seconds with a floor of 1: 5400 ms
                        // gives 5, and 300 ms gives 1 rather than 0.
                        int timeGapSe = Math.max((int)(value.totalGap / 1000), 1);
                        int totalSec = Math.max((int)(value.totalDuration / 1000), 1);
                        int maxProgressSec = Math.max((int)(value.maxProgress / 1000), 1);
                        // Totals of 3600 seconds or more produce neither the event nor the JSON
                        // summary; the entry is still discarded by the clear below.
                        if (isValidWatchTime(timeGapSe)) {
                            Logger2.error(TAG, "onStat: id : "
                                    + entry.getKey() + " , value："
                                    + value
                            );
                            EventReporter.onEvent(context,
                                    "scream_duration2",
                                    value.videoId,
                                    String.valueOf(timeGapSe),
                                    value.page,
                                    String.valueOf(maxProgressSec),
                                    String.valueOf(totalSec)
                            );
                            AccountVerifier.requestSecretCheck(toJson(value).toString(), null);
                        }
                    }
                }
            }
            // Cleared after the loop rather than during it, since removing entries while iterating
            // entrySet would throw.
            statMap.clear();
        }
    }

    /**
     * Builds the summary for AccountVerifier: vid, a fixed type 5, vstart 0, and watch, vlen and
     * vplay in seconds with the same floor of 1 as flushStats. Each put has its own try, so a
     * failure on one key still leaves the others in the object.
     */
    private static JSONObject toJson(VideoStatInfo value) {
        JSONObject data = new JSONObject();
        try {
            data.put("vid", value.videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("type", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int timeGapSe = Math.max((int)(value.totalGap / 1000), 1);
        try {
            data.put("watch", timeGapSe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put("vstart", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int totalSec = Math.max((int)(value.totalDuration / 1000), 1);
        try {
            data.put("vlen", totalSec);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int startSec = Math.max((int)(value.startTime / 1000), 1);
        try {
            data.put("vplay", startSec);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Buffering gaps in milliseconds per video id, one list element per statBuffering call.
     */
    private static final Map<String, ArrayList<Long>> sBufferingMap = new HashMap<>();

    public static void statBuffering(Context context, String videoId, long timeGap, String page) {

        // Only a new video id triggers a flush, so gaps for the same video keep accumulating
        // across pages.
        if (sBufferingMap.containsKey(videoId)) {
            Logger2.debug(TAG, "statBuffering put videoId = " + videoId + " timeGap = " + timeGap);
            ArrayList<Long> timeGapList = sBufferingMap.get(videoId);
            if (timeGapList == null) {
                timeGapList = new ArrayList<>();
                sBufferingMap.put(videoId, timeGapList);
            }
            timeGapList.add(timeGap);
        } else {
            flushBuffering(context, page);

            Logger2.debug(TAG, "statBuffering put videoId = " + videoId + " timeGap = " + timeGap);
            ArrayList<Long> timeGapList = new ArrayList<>();
            timeGapList.add(timeGap);
            sBufferingMap.put(videoId, timeGapList);
        }
    }

    public static void flushBuffering(Context context, String page) {
        if (sBufferingMap.size() > 0) {
            for (Map.Entry<String, ArrayList<Long>> entry : sBufferingMap.entrySet()) {
                ArrayList<Long> timeGapList = entry.getValue();
                if (timeGapList != null) {
                    int count = timeGapList.size();
                    long time = 0;
                    for (Long t : timeGapList) {
                        if (t != null) {
                            time += t;
                        }
                    }
                    // Total buffering as fractional seconds: gaps of 1000 and 500 ms give 1.5 with
                    // count 2, and zero is sent as 0 rather than 0.0.
                    String timeStr = time == 0 ? "0" : String.valueOf(time / 1000f);
                    Logger2.debug(TAG, "statBuffering: id : "
                            + entry.getKey() + ", time = " + time + " , timeStr = " + timeStr + ",count = " + count);
                    EventReporter.onEvent(context,
                            "scream_playloadtime",
                            entry.getKey(),
                            timeStr,
                            String.valueOf(count)
                    );
                }
            }
            sBufferingMap.clear();
        }
    }

    private static boolean isValidWatchTime(int seconds) {
        // Accepts 1 to 3599 seconds.
        return seconds > 0 && seconds < 60 * 60;
    }

    /**
     * Maps uiStyle to the page type passed to ActionReporter and the control label passed to
     * EventReporter; unlisted styles keep v_home and detail. For style 6, an empty reference is
     * replaced by the position, so subjectPos 4 gives timeline_4, while a negative position leaves
     * it empty.
     */
    public static void onPlayAction(int uiStyle, String action, String video, String from, String bef, int subjectPos, String reference, String exts) {
        String pageType = "v_home";
        String controlType = "detail";
        String referOut = reference;
        switch (uiStyle) {
            case 0:
                break;
            case 2:
                pageType = "v_detail";
                break;
            case 3:
                pageType = "v_detail";
                controlType = "detail2";
                break;
            case 1:
                pageType = "v_record";
                controlType = "laterdetail";
                break;
            case 6:
                pageType = "v_list";
                controlType = "timeline";
                if (TextUtils.isEmpty(reference) && subjectPos >= 0) {
                    referOut = "timeline_" + String.valueOf(subjectPos);
                }
                break;
            case 7:
                pageType = "v_theme";
                controlType = "theme";
                break;
            case 5:
                pageType = "v_subject";
                controlType = "subjectdetail";
                break;
            default:
                break;
        }
        Logger2.debug(TAG, "action:" + action + ",label:" + controlType + ",refer:" + referOut + ",ext:" + exts);
        ActionReporter.report(action, pageType, video, bef);
        EventReporter.onEvent(AppContextHolder.getContext(),
                "scream_play",
                from,
                action,
                controlType,
                referOut,
                exts
        );
        // Detail pages (style 2) with non-empty exts also log a scream_detail event, labelled
        // click for playvideo and auto for autoplayvideo. Other actions log nothing extra.
        if (uiStyle == 2 && !TextUtils.isEmpty(exts)) {
            if ("playvideo".equals(action)) {
                EventReporter.onEvent(AppContextHolder.getContext(),
                        "scream_detail",
                        from,
                        "clickvideo",
                        "detail_topic",
                        "click",
                        exts
                );
            } else if ("autoplayvideo".equals(action)) {
                EventReporter.onEvent(AppContextHolder.getContext(),
                        "scream_detail",
                        from,
                        "clickvideo",
                        "detail_topic",
                        "auto",
                        exts
                );
            }
        }
    }

    /**
     * Always returns a two-element array holding the referrer then the extra, both empty for a
     * null video or a style other than 6 or 7.
     */
    public static String[] buildReferAndExt(VideoResInfo video, int uiStyle, boolean reverse) {
        String referer;
        String ext;

        String[] refer = new String[]{"", ""};
        if (video == null) {
            return refer;
        }
        switch (uiStyle) {
            case 7:
                referer = "";
                ext = video.reserved;
                break;
            case 6:
                // In style 6, videoFrom 1 and 2 mark inserted items. Other items take the referrer
                // from quality when reverse is set, so quality 3 gives timeline_3 and a negative
                // quality gives empty; otherwise it comes from bitrate, as position_ followed by
                // its value.
                if ("1".equals(video.videoFrom)) {
                    referer = "insert";
                    ext = "theme";
                } else if ("2".equals(video.videoFrom)) {
                    referer = "insert";
                    ext = "related";
                } else {
                    if (reverse) {
                        if (video.quality >= 0) {
                            referer = "timeline_" + String.valueOf(video.quality);
                        } else {
                            referer = "";
                        }
                    } else {
                        referer = "position_" + video.bitrate;
                    }
                    ext = "";
                }
                break;
            default:
                referer = "";
                ext = "";
                break;
        }
        refer[0] = referer;
        refer[1] = ext;
        return refer;
    }
}
