package com.dalvavex.video.topic;

import com.dalvavex.video.datamanager.category.CategoryInfo;

import org.json.JSONObject;

/**
 * Reads the topic out of a topic detail response
 * ({"errno":0,"data":{"topicInfo":{...},"pageInfo":{...},"videoList":[...]}}).
 */
public class TopicParser {

    /**
     * The response's topic, or null for an error response or one without a topic.
     */
    public static CategoryInfo.Topic parse(JSONObject response) {
        if (response == null || response.optInt("errno", -1) != 0) {
            return null;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }
        CategoryInfo.Topic topic = new CategoryInfo.Topic();
        return topic.parse(data.optJSONObject("topicInfo")) ? topic : null;
    }
}
