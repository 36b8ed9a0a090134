package com.qihoo.stats.agent.util;

import android.content.Context;

import com.qihoo.stats.agent.EventCallback;
import com.qihoo.stats.agent.social.SocialEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the JSON of one event, page, error or social action as the agent stores and uploads it.
 */
public class EventBuilder {

    /**
     * An event: {"id", "label", "num", "value", "time", "cb", "ext": {extra}}; null fields are left
     * out.
     */
    public static JSONObject buildEvent(Context context, String eventId, String label, Map<String, String> extra,
                                        int num, String value, EventCallback callback, long time) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", eventId);
        json.putOpt("label", label);
        json.put("num", num);
        json.putOpt("value", value);
        json.put("time", time);
        if (callback != null) {
            json.put("cb", callback.name());
        }
        if (extra != null && !extra.isEmpty()) {
            JSONObject ext = new JSONObject();
            for (Map.Entry<String, String> e : extra.entrySet()) {
                ext.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            json.put("ext", ext);
        }
        return json;
    }

    /** One page (or activity) visit: start, end and duration in ms. */
    public static JSONObject buildPage(String pageId, long start, long end, long duration, String pageParam,
                                       String referer, int depth, String extra, EventCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", pageId);
        json.put("start", start);
        json.put("end", end);
        json.put("duration", duration);
        json.putOpt("param", pageParam);
        json.putOpt("referer", referer);
        json.put("depth", depth);
        json.putOpt("extra", extra);
        if (callback != null) {
            json.put("cb", callback.name());
        }
        return json;
    }

    /** An error of the app or of the SDK itself (label "dcsdk"): the message is the stack trace. */
    public static JSONObject buildError(String message, Context context, String label) {
        JSONObject json = new JSONObject();
        JsonUtil.putSafely(json, "msg", message);
        JsonUtil.putSafely(json, "label", label);
        JsonUtil.putSafely(json, "time", System.currentTimeMillis());
        JsonUtil.putSafely(json, "vn", ContextUtil.getVersionName());
        return json;
    }

    public static JSONObject buildSocial(SocialEvent event) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("action", event.getAction());
        json.putOpt("platform", event.getPlatform());
        json.putOpt("target", event.getTarget());
        json.put("time", System.currentTimeMillis());
        return json;
    }

    /** A package with the one event "__DC_LOW_STORAGE__" carrying the free bytes. */
    public static JSONObject buildLowStorageEvent(Context context, long freeBytes) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("id", "__DC_LOW_STORAGE__");
        event.put("num", 1);
        event.put("value", String.valueOf(freeBytes));
        event.put("time", System.currentTimeMillis());
        JSONObject json = new JSONObject();
        JsonUtil.appendToArray(json, "event", event);
        return json;
    }
}
