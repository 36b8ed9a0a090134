/*
 * Holds one tag's settings parsed from JSON. Missing keys become empty strings through optString,
 * and a null object leaves every field null.
 */
package com.dalvavex.video.video.tag;

import org.json.JSONObject;

public class TagInfo {
    public String name;
    /**
     * "1"代表开  其他代表不开
     */
    public String enabled;
    /**
     * 标签显示的颜色
     */
    public String color;

    public String description;

    public void parseJson(JSONObject o) {
        if (null != o) {
            name = o.optString("tag_name");
            enabled = o.optString("tag_open");
            color = o.optString("tag_color");
            description = o.optString("tag_desc");
        }
    }
}
