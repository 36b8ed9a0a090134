/*
 * Loads tag settings from cloud config into a lazily created singleton map keyed by tag name, and
 * returns a tag only when its enabled flag is "1".
 */
package com.dalvavex.video.video.tag;

import android.text.TextUtils;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.utils.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TagManager {
    private static final String TAG = "TagManager";
    /**
     * volatile together with the double null check in getInstance makes sure only one instance is
     * published to all threads.
     */
    private static volatile TagManager instance = null;

    private Map<String, TagInfo> tagMap = new HashMap<>();

    private TagManager() {
    }

    public static TagManager getInstance() {
        if (instance == null) {
            synchronized (TagManager.class) {
                if (instance == null) {
                    instance = new TagManager();
                }
            }
        }
        return instance;
    }

    public void loadTags() {
        String content = CloudConfig.getString("cloud_config_file", "list_tag", "");
        if (!TextUtils.isEmpty(content)) {
            try {

                JSONObject jSONObject = new JSONObject(content);
                if (jSONObject != null) {
                    // Each top-level key becomes one tag. A value that is not an object still
                    // gives a TagInfo, with all fields null.
                    Iterator<String> keys = jSONObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject fo = jSONObject.optJSONObject(key);
                        TagInfo tagInfo = new TagInfo();
                        tagInfo.parseJson(fo);
                        // Repeated loads overwrite keys that are present again, but never remove
                        // tags missing from newer config.
                        tagMap.put(key, tagInfo);
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG, "error:" + e.getMessage(), e);
            }
        }
    }

    public TagInfo getEnabledTag(String name) {
        TagInfo tagInfo = null;
        if (tagMap != null && tagMap.containsKey(name)) {
            tagInfo = tagMap.get(name);
            // Any value other than exactly "1", including empty or null, counts as disabled and
            // returns null.
            if (!"1".equals(tagInfo.enabled)) {
                tagInfo = null;
            }
        }
        return tagInfo;
    }
}
