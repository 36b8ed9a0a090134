/*
 * Base for items that fill themselves from a JSON object through parse.
 */
package com.dalvavex.video.base.data;

import org.json.JSONObject;

public abstract class VideoItem {

    public boolean watched;

    public abstract boolean parse(JSONObject data);

}
