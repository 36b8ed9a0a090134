package com.dalvavex.video.blur;

import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which of the videos on show the user has opened, for the next list request: the related
 * (featured) videos go out as "relatedids", the feed's videos as "listids", each a comma-separated
 * id list. Taking a list empties it, so every click is sent once.
 */
public class SelectionCache {

    private static final Set<String> featuredIds = new LinkedHashSet<>();
    private static final Set<String> listIds = new LinkedHashSet<>();
    private static final Set<String> clickedFeatured = new LinkedHashSet<>();
    private static final Set<String> clickedList = new LinkedHashSet<>();

    /** The related videos now on show. */
    public static synchronized void setFeaturedIds(List<VideoResInfo> videos) {
        featuredIds.clear();
        addIds(featuredIds, videos);
    }

    /** The feed videos now on show. */
    public static synchronized void setListIds(List<VideoResInfo> videos) {
        listIds.clear();
        addIds(listIds, videos);
    }

    private static void addIds(Set<String> ids, List<VideoResInfo> videos) {
        if (videos == null) {
            return;
        }
        for (VideoResInfo video : videos) {
            if (video != null && !TextUtils.isEmpty(video.id)) {
                ids.add(video.id);
            }
        }
    }

    /** The user opened this video. */
    public static synchronized void markClicked(VideoResInfo video) {
        if (video == null || TextUtils.isEmpty(video.id)) {
            return;
        }
        if (featuredIds.contains(video.id)) {
            clickedFeatured.add(video.id);
        }
        if (listIds.contains(video.id)) {
            clickedList.add(video.id);
        }
    }

    public static synchronized String takeClickedFeaturedIds() {
        String ids = TextUtils.join(",", clickedFeatured);
        clickedFeatured.clear();
        return ids;
    }

    public static synchronized String takeClickedListIds() {
        String ids = TextUtils.join(",", clickedList);
        clickedList.clear();
        return ids;
    }
}
