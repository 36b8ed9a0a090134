package com.qihoo.stats.agent.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the agent. The "safely" variants log a failure instead of throwing.
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /** A null object is ignored. */
    public static void putSafely(JSONObject json, String key, Object value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.error(TAG, "put " + key, e);
        }
    }

    /** Puts key into the child object of json (created when missing). */
    public static void putInChild(JSONObject json, String child, String key, Object value) throws JSONException {
        JSONObject obj = json.optJSONObject(child);
        if (obj == null) {
            obj = new JSONObject();
            json.put(child, obj);
        }
        obj.put(key, value);
    }

    public static String getStringSafely(JSONObject json, String key, String def) {
        if (json == null || !json.has(key)) {
            return def;
        }
        return json.optString(key, def);
    }

    /** Appends value to the array under key (created when missing). */
    public static void appendToArray(JSONObject json, String key, Object value) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            json.put(key, array);
        }
        array.put(value);
    }

    public static long optLong(JSONObject json, String key, long def) {
        return json == null ? def : json.optLong(key, def);
    }
}
