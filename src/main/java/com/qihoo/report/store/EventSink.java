/*
 * Contract for where events are written and where cached upload payloads are read from;
 * EventManager keeps one implementation and forwards every call to it.
 */
package com.qihoo.report.store;

import android.content.Context;

import com.qihoo.stats.agent.config.ConfigData;
import com.qihoo.stats.agent.StatAgent;

import org.json.JSONObject;

public interface EventSink {

    boolean isReportEnabled(Context context);

    void flushPending(Context context);

    byte[] readCachedBytes(Context context);

    boolean hasPendingData(Context context);

    void saveData(Context context, String key, String data);

    void updateConfig(Context context, String bid, ConfigData config);

    /**
     * EventManager passes the app key as label, a fixed kind such as "exception" or "activity" as
     * contend, and a digest or activity name as tag.
     */
    void sendCustomEvent(Context context, String label, String contend, String tag, JSONObject data, StatAgent.DataLevel level);

    void sendEventOfType(Context context, String bid, String type, JSONObject event, StatAgent.DataLevel level);

    void sendTimedEvent(Context context, String bid, JSONObject event, long timestamp, StatAgent.DataLevel level);
}
