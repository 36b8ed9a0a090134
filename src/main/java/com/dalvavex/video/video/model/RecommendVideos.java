/*
 * Parses a recommended-videos block into VideoResInfo entries. Success requires at least
 * MIN_VIDEO_COUNT entries that parse.
 */
package com.dalvavex.video.video.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.VideoResInfo;

public class RecommendVideos extends VideoItem {

    public static final int MIN_VIDEO_COUNT = 2;

    public List<VideoResInfo> videos = new ArrayList<VideoResInfo>(MIN_VIDEO_COUNT);

    @Override
    public boolean parse(JSONObject object) {
        boolean isSuccess = false;
        if (object != null) {
            JSONArray array = object.optJSONArray("videoListRecommend");
            // The list is cleared only when a non-empty array arrives. Otherwise earlier videos
            // remain and false is returned.
            if (array != null && array.length() != 0) {
                videos.clear();
                JSONObject obj;
                VideoResInfo vi;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    obj = array.optJSONObject(i);
                    // Null array slots and entries that VideoResInfo.parse rejects are dropped
                    // without failing the whole block.
                    if (obj != null) {
                        vi = new VideoResInfo();
                        if (vi.parse(obj)) {
                            videos.add(vi);
                        }
                    }
                }
                // For example, three entries with one bad give two videos, which meets the minimum
                // of 2, so parse returns true.
                if (videos.size() >= MIN_VIDEO_COUNT) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

}
