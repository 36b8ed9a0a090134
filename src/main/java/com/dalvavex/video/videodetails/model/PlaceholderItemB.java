package com.dalvavex.video.videodetails.model;

import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

/**
 * parse always returns false; this item never accepts JSON input.
 */
public class PlaceholderItemB extends VideoItem{

    @Override
    public boolean parse(JSONObject jsonObject) {
        return false;
    }
}
