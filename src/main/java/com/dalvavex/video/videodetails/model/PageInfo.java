/*
 * Reads data.pageInfo.pageNo and pageSize from a response, returning null when the json, data or
 * pageInfo object is absent; missing numbers read as 0.
 */
package com.dalvavex.video.videodetails.model;

import org.json.JSONObject;

public class PageInfo {
    public int pageNo;
    public int pageSize;

    public static PageInfo parsePageInfo(JSONObject json){

        if(json == null)
            return null;

        PageInfo info = null;
        JSONObject data = json.optJSONObject("data");
        if(data != null){
            JSONObject pageInfo = data.optJSONObject("pageInfo");
            if(pageInfo != null){
                info = new PageInfo();
                info.pageNo = pageInfo.optInt("pageNo");
                info.pageSize = pageInfo.optInt("pageSize");
            }
        }

        return info;
    }

}
