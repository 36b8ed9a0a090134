package com.dalvavex.stats;

import android.app.Application;
import android.content.Context;

import com.dalvavex.network.NetworkUtils;
import com.dalvavex.utils.Logger2;
import com.qihoo.stats.agent.StatAgent;

import java.util.HashMap;
import java.util.UUID;

/**
 * The video SDK's usage events ("scream_*", "EV_*"). Each event is an id plus up to a handful of
 * text labels in a fixed order per event; it goes to the stats agent
 * ({@link StatAgent#onEvent(Context, String, HashMap)}) with the labels as "label1", "label2", ...
 * and the SDK's app id and session id as "appid" and "sid".
 * <p>
 * The many report* names are the names the screens call the same thing by.
 * <p>
 * A session starts at {@link #init} and again at the first event after
 * {@link #SESSION_TIMEOUT_MS} without events.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";
    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    /** Type of a session begun by {@link #init}. */
    public static final String SESSION_LAUNCH = "launch";
    /** Type of a session begun after a pause of more than {@link #SESSION_TIMEOUT_MS}. */
    public static final String SESSION_RESUME = "resume";

    private static volatile Context appContext;
    private static volatile String appId = "";
    private static String sessionId;
    private static String sessionType;
    private static long lastEventTime;

    /**
     * Starts the stats agent for the SDK's app id and begins a session. The agent follows the app's
     * activities itself: a use session that begins sends what it has stored (or, without a network,
     * once the network is back), and later data goes out on its report timer.
     */
    public static void init(Context context, String sdkAppId) {
        setContext(context);
        appId = sdkAppId == null ? "" : sdkAppId;
        StatAgent.init(appContext);
        StatAgent.registerActivity((Application) appContext);
        synchronized (EventReporter.class) {
            startSession(SESSION_LAUNCH);
        }
    }

    public static void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /** The app id the SDK runs under (events are grouped by it). */
    public static String getCategory() {
        return appId;
    }

    /** The network the event happens on, as in the request parameter "net". */
    public static String getLabel() {
        return NetworkUtils.getNetworkType(appContext);
    }

    public static synchronized String getSessionId() {
        touchSession();
        return sessionId;
    }

    public static synchronized String getSessionType() {
        touchSession();
        return sessionType;
    }

    private static void startSession(String type) {
        sessionId = UUID.randomUUID().toString().replace("-", "");
        sessionType = type;
        lastEventTime = System.currentTimeMillis();
    }

    /** Keeps the session alive, or begins a new one after a long pause. */
    private static void touchSession() {
        long now = System.currentTimeMillis();
        if (sessionId == null) {
            startSession(SESSION_LAUNCH);
        } else if (now - lastEventTime > SESSION_TIMEOUT_MS) {
            startSession(SESSION_RESUME);
        }
        lastEventTime = now;
    }

    /**
     * Records event eventId with its labels.
     */
    public static void report(Context context, String eventId, String... labels) {
        Context ctx = context != null ? context.getApplicationContext() : null;
        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx == null || eventId == null) {
            Logger2.e(TAG, "event without context or id: " + eventId);
            return;
        }
        HashMap<String, String> values = new HashMap<>();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                values.put("label" + (i + 1), labels[i] == null ? "" : labels[i]);
            }
        }
        values.put("appid", appId);
        values.put("sid", getSessionId());
        Logger2.debug(TAG, eventId + " " + values);
        StatAgent.onEvent(ctx, eventId, values);
    }

    public static void onEvent(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void onEventWithValue(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void onEventDetail(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportEvent(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportEventDetail(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportEventWithParams(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportWithSource(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportDetailed(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportExtended(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportFollow(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportTheme(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportShow(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportClick(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportAction(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportActionDetail(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportDetailEvent(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void reportPlayEvent(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }

    public static void trackEvent(Context context, String eventId, String... labels) {
        report(context, eventId, labels);
    }
}
