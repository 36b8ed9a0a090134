/*
 * Parses a recommended-authors block into UserInfo2 entries and reports success only when enough
 * of them parse.
 */
package com.dalvavex.video.video.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.UserInfo2;

public class RecommendAuthors extends VideoItem {

    public static final int MIN_AUTHOR_COUNT = 3;

    /**
     * Presized to the minimum count. Its contents persist across parse calls unless a non-empty
     * array arrives.
     */
    public List<UserInfo2> authors = new ArrayList<UserInfo2>(MIN_AUTHOR_COUNT);

    @Override
    public boolean parse(JSONObject object) {
        boolean isSuccess = false;
        if (object != null) {
            JSONArray array = object.optJSONArray("authorsListRecommend");
            // A missing or empty array returns false without clearing, so authors from an earlier
            // parse remain.
            if (array != null && array.length() != 0) {
                authors.clear();
                JSONObject obj;
                UserInfo2 ui;
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    obj = array.optJSONObject(i);
                    if (obj != null) {
                        ui = new UserInfo2();
                        // Entries that are not objects, or that fail UserInfo2.parse, are skipped
                        // silently.
                        if (ui.parse(obj)) {
                            authors.add(ui);
                        }
                    }
                }
                // For example, with four entries of which two fail to parse, the list holds two
                // authors, 2 < 3, so parse returns false but the two stay in the list.
                if (authors.size() >= MIN_AUTHOR_COUNT) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

}
