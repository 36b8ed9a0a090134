/*
 * Turns a response's video array into VideoResInfo objects. The public entry points differ only in
 * the extra values stamped on each item, and all of them call parseVideosInternal. parseTotalCount
 * separately reads the list size the server reports.
 */
package com.dalvavex.video.datamanager.page;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListParser {

    public static List<VideoResInfo> parseVideos(JSONObject response) {
        return parseVideosInternal(response, null, -1, -1, "", -1);
    }

    public static List<VideoResInfo> parseVideosFrom(JSONObject response, String coverUrlAlt) {
        return parseVideosInternal(response, coverUrlAlt, -1, -1, "", -1);
    }

    public static List<VideoResInfo> parseVideosForTab(JSONObject response, int tabType, int pageNo) {
        return parseVideosInternal(response, null, tabType, pageNo, "", -1);
    }

    public static List<VideoResInfo> parseVideosForKeyword(JSONObject response, String keyword) {
        return parseVideosInternal(response, null, -1, -1, keyword, -1);
    }

    public static List<VideoResInfo> parseVideosForKeywordPage(JSONObject response, String keyword, int pageIndex) {
        return parseVideosInternal(response, null, -1, -1, keyword, pageIndex);
    }

    /**
     * Returns null for a null response, a non-zero errno or a missing array. Otherwise it returns
     * a list, possibly empty, that skips non-object entries and items whose parse fails.
     */
    private static List<VideoResInfo> parseVideosInternal(JSONObject response, String coverUrlAlt, int tabType, int pageNo,
                                                          String keyword, int pageIndex) {
        if (response == null) {
            return null;
        }

        if (response.optInt("errno") != 0) {
            return null;
        }

        // "data" is either an object holding "videoList" or the video array itself
        JSONObject obj = response.optJSONObject("data");
        JSONArray dataArray = null;
        // When data is not an object, it may be the video array itself; if it is neither, there is
        // nothing to parse.
        if (obj == null) {
            dataArray = response.optJSONArray("data");
            if (dataArray == null) {
                return null;
            }
        }
        // Reached with a null array only when data is an object, so obj is non-null here.
        if (dataArray == null) {
            dataArray = obj.optJSONArray("videoList");
        }

        if (dataArray == null) {
            return null;
        }
        ArrayList<VideoResInfo> list = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.optJSONObject(i);
            if (item != null) {
                VideoResInfo videoResInfo = new VideoResInfo();
                if (videoResInfo.parse(item)) {
                    // The caller's values go into fields as they stand: tabType into quality,
                    // pageNo into bitrate, keyword into reserved and pageIndex into sortOrder. The
                    // entry points pass -1, "" or null when they have no value.
                    videoResInfo.coverUrlAlt = coverUrlAlt;
                    videoResInfo.quality = tabType;
                    videoResInfo.bitrate = pageNo;
                    videoResInfo.reserved = keyword;
                    videoResInfo.sortOrder = pageIndex;
                    list.add(videoResInfo);
                }
            }
        }
        return list;
    }

    /**
     * Returns 0 when the response, data or listNum is absent. Unlike the list parsers, it does not
     * check errno.
     */
    public static int parseTotalCount(JSONObject response) {
        int totalCount = 0;
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                totalCount = data.optInt("listNum");
            }
        }
        return totalCount;
    }
}
