/*
 * Parses the keyword entries under data.detection.keywords of a response into Keyword objects and
 * returns their text joined by commas.
 */
package com.dalvavex.video.datamanager.keyword;

import com.dalvavex.video.base.data.VideoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordList extends VideoItem {
    public List<Keyword> keywords = new ArrayList<>();

    /**
     * Returns "" if the response, data, detection or keywords array is missing, and the list is
     * left as it was. Otherwise it clears the list first, so it holds only this response's
     * entries. Example: entries "a" and "b" give "a,b".
     */
    public String buildKeywords(JSONObject response) {
        String keywordText = "";
        if (response == null) {
            return keywordText;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return keywordText;
        }
        JSONObject detection = data.optJSONObject("detection");
        if (detection == null) {
            return keywordText;
        }
        JSONArray array = detection.optJSONArray("keywords");
        if (array == null) {
            return keywordText;
        }
        StringBuilder result = new StringBuilder();
        keywords.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Keyword keyword = new Keyword();
                if (keyword.parse(item)) {
                    keywords.add(keyword);
                    // The comma goes only between entries, so there is never one at the start or
                    // the end.
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(keyword.keyword);
                }
            }
        }
        return result.toString();
    }

    @Override
    public boolean parse(JSONObject source) {
        return false;
    }

    public static class Keyword extends VideoItem {
        public static final int LEVEL_NONE = -1;
        public static final int LEVEL_FIRST = 0;
        public static final int LEVEL_SECOND = 1;
        public static final int LEVEL_THIRD = 2;
        public static final int LEVEL_FOURTH = 3;
        public String keyword;
        public String textColor = "#4292ff";
        public String borderColor = "#cccccc";
        public String backgroundColor = "#f8f8f8";
        public String selectedBackgroundColor = "#e8f2ff";
        /**
         * The level starts at LEVEL_NONE (-1), and parse never changes it.
         */
        public int level = -1;
        public boolean selected;

        @Override
        public boolean parse(JSONObject source) {
            if (source == null) {
                return false;
            }
            // optString gives "" when the key is absent, so parse still succeeds and an empty
            // keyword is added to the list.
            keyword = source.optString("keyword");
            return true;
        }
    }
}
