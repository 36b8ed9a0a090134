package com.dalvavex.video.datamanager;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A subject (special): a card in a feed that opens a page of videos on one theme, from the
 * "specialList" array of a list response.
 */
public class SubjectItem extends VideoResInfo {

    public String subjectId;
    public String desc;
    public String coverFallback;
    /** The subject's page key, handed to the subject page. */
    public String url;
    public String linkUrl;
    public String updateAt;
    public String updateDesc;
    /** Row of the feed the card goes to. */
    public int position;
    public String timelineId;
    public int tabType = -1;
    public int pageNo = -1;

    /**
     * Keys: id, subjectId (defaults to id), title, desc, cover, coverFallback (defaults to cover),
     * url, linkUrl (defaults to url), updateAt, updateDesc, position, timelineId. False for null or
     * an object without an id.
     */
    @Override
    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        subjectId = json.optString("subjectId", id);
        title = json.optString("title");
        desc = json.optString("desc");
        description = desc;
        cover = json.optString("cover");
        coverFallback = json.optString("coverFallback", cover);
        url = json.optString("url");
        linkUrl = json.optString("linkUrl", url);
        updateAt = json.optString("updateAt");
        updateDesc = json.optString("updateDesc");
        position = json.optInt("position");
        timelineId = json.optString("timelineId");
        return true;
    }
}
