/*
 * Turns the data.specialList array of a response into SubjectItem objects tagged with a tab type
 * and page number.
 */
package com.dalvavex.video.datamanager.page;

import com.dalvavex.video.datamanager.SubjectItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListParser {

    /**
     * Passing -1 for both values leaves the items untagged.
     */
    public static List<SubjectItem> parseSpecialList(JSONObject response) {
        return parseSpecialListForTab(response, -1, -1);
    }

    /**
     * Returns null for a null response, a non-zero errno, or a missing data object or specialList
     * array. Otherwise it returns a list, possibly empty, that skips non-object entries and items
     * whose parse fails. A missing errno reads as 0 and passes the check.
     */
    public static List<SubjectItem> parseSpecialListForTab(JSONObject response, int tabType, int pageNo) {
        if (response == null || response.optInt("errno") != 0) {
            return null;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONArray dataArray = data.optJSONArray("specialList");
        if (dataArray == null) {
            return null;
        }
        List<SubjectItem> list = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.optJSONObject(i);
            if (item != null) {
                SubjectItem subjectItem = new SubjectItem();
                if (subjectItem.parse(item)) {
                    subjectItem.tabType = tabType;
                    subjectItem.pageNo = pageNo;
                    list.add(subjectItem);
                }
            }
        }
        return list;
    }
}
