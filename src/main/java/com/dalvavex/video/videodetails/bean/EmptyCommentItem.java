/*
 * A VideoItem subclass whose parse ignores the given JSON and always returns false.
 */
package com.dalvavex.video.videodetails.bean;

import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

public class EmptyCommentItem extends VideoItem{

    @Override
    public boolean parse(JSONObject jsonObject) {
        return false;
    }
}
