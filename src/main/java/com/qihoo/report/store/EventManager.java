/*
 * Static entry point for storing events. Every send or query call first binds the shared static
 * sink to FileReportStore's instance if it is still null. It then tags events with the app key
 * from LogUtil.getAppKey and forwards them. Several send paths then run checkReportPolicy, which
 * can start an upload at once. The sink field is the only state, and whichever call comes first
 * sets it.
 */
package com.qihoo.report.store;

import android.content.Context;

import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.stats.agent.config.ConfigData;
import com.qihoo.stats.agent.StatAgent;

import org.json.JSONObject;

public class EventManager {

    /**
     * Null until initSink runs; every forwarding method below tests it, so callers never have to
     * call initSink themselves.
     */
    private static EventSink sink;

    public static void initSink(Context context) {
        FileReportStore.init(context);
        sink = FileReportStore.getInstance();
    }

    public static boolean isInitialized() {
        return sink != null;
    }

    public static void sendWithTimestamp(Context context, JSONObject event, long ts, StatAgent.DataLevel level) {
        if (sink == null) initSink(context);
        String bid = LogUtil.getAppKey(context);
        sink.sendTimedEvent(context, bid, event, ts, level);
    }

    /**
     * Stored under the fixed type "event" at the caller's level; the report policy is checked only
     * when checkPolicy is true.
     */
    public static void sendEvent(Context context, JSONObject data, boolean checkPolicy, StatAgent.DataLevel level) {
        if (sink == null) initSink(context);
        String bid = LogUtil.getAppKey(context);
        sink.sendEventOfType(context, bid, "event", data, level);
        if (checkPolicy) {
            checkReportPolicy(context);
        }
    }

    /**
     * Unlike sendEvent, the caller picks the type string, the level is always L5, and the policy
     * is checked on every call.
     */
    public static void sendCustom(Context context, JSONObject data, String type) {
        if (sink == null) initSink(context);
        String bid = LogUtil.getAppKey(context);
        sink.sendEventOfType(context, bid, type, data, StatAgent.DataLevel.L5);
        checkReportPolicy(context);
    }

    /**
     * Goes through sendCustomEvent with "exception" as the kind and the digest as the tag, at L5;
     * activateReport decides whether an upload can follow.
     */
    public static void sendException(Context context, String digest, JSONObject errorData, boolean activateReport) {
        if (sink == null) initSink(context);
        String bid = LogUtil.getAppKey(context);
        sink.sendCustomEvent(context, bid, "exception", digest, errorData, StatAgent.DataLevel.L5);
        if (activateReport) {
            checkReportPolicy(context);
        }
    }

    /**
     * Records the exit data as type "terminate" at L5 without consulting the report policy.
     */
    public static void sendTerminate(Context context, JSONObject exitData) {
        if (sink == null) initSink(context);
        String bid = LogUtil.getAppKey(context);
        sink.sendEventOfType(context, bid, "terminate", exitData, StatAgent.DataLevel.L5);
    }

    /**
     * Same shape as sendException but with "activity", the activity name as tag and the caller's
     * level; the policy check always follows.
     */
    public static void sendActivity(Context context, String actName, JSONObject lifecycleData, StatAgent.DataLevel level) {
        if (sink == null) initSink(context);
        String bid = LogUtil.getAppKey(context);
        sink.sendCustomEvent(context, bid, "activity", actName, lifecycleData, level);
        checkReportPolicy(context);
    }

    public static boolean isReportEnabled(Context context) {
        if (sink == null) initSink(context);
        return sink.isReportEnabled(context);
    }

    public static void flushPending(Context context) {
        if (sink == null) initSink(context);
        sink.flushPending(context);
    }

    public static byte[] readNextPackage(Context context) {
        if (sink == null) initSink(context);
        return sink.readCachedBytes(context);
    }

    public static boolean removeCurrentPackage(Context context) {
        if (sink == null) initSink(context);
        return sink.hasPendingData(context);
    }

    public static void saveData(Context context, String key, String data) {
        if (sink == null) initSink(context);
        sink.saveData(context, key, data);
    }

    public static void updateConfig(Context context, String bid, ConfigData config) {
        if (sink == null) initSink(context);
        sink.updateConfig(context, bid, config);
    }

    /**
     * Policy value 1 starts LogUtil.upload with false right away; any other value leaves the data
     * stored. Any Throwable, including one from LogUtil, is only logged, so a failed check never
     * reaches the sending caller.
     */
    public static void checkReportPolicy(Context context) {
        try {
            int o = LogUtil.getReportPolicy(context);
            LogUtil.debug("QHStore", "getReportPolicyMode=" + o);
            if (o == 1) {
                LogUtil.upload(context, false);
            }
        } catch (Throwable e) {
            LogUtil.debug("QHStore", "", e);
        }
    }
}
