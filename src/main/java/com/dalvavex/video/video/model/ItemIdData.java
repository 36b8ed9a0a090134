/*
 * Carries only a numeric item id. parse always returns false, so instances are filled only through
 * the constructor.
 */
package com.dalvavex.video.video.model;

import org.json.JSONObject;

import com.dalvavex.video.base.data.VideoItem;

public class ItemIdData extends VideoItem {

    public long itemId;

    public ItemIdData() {}

    public ItemIdData(long id) {
        itemId = id;
    }

    @Override
    public boolean parse(JSONObject object) {
        return false;
    }
}
