/*
 * A VideoItem subclass whose parse reads nothing from the given JSON and always returns false.
 */
package com.dalvavex.video.videodetails.bean;

import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

public class CommentsEntryItem extends VideoItem{

    @Override
    public boolean parse(JSONObject jsonObject) {
        return false;
    }
}
