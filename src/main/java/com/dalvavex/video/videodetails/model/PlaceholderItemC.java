package com.dalvavex.video.videodetails.model;

import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

/**
 * parse always returns false, so every parse attempt is rejected.
 */
public class PlaceholderItemC extends VideoItem{

    @Override
    public boolean parse(JSONObject jsonObject) {
        return false;
    }
}
