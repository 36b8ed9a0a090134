/*
 * Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI).
 * The SDK reports to its maker's analytics servers, which are not here: the user id and events are
 * accepted and dropped. Only the members the app calls.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

public class SensorsDataAPI {

    private static SensorsDataAPI instance;

    private SensorsDataAPI() {
    }

    /** The one instance for the process. */
    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    /** Binds later events to a user id; no service keeps it. */
    public void login(String loginId) {
    }

    /** Unbinds the user id; no service keeps it. */
    public void logout() {
    }

    /** An event with its properties; dropped, there is no service to send it to. */
    public void track(String eventName, JSONObject properties) {
    }

    /** A page view with its properties; dropped, there is no service to send it to. */
    public void trackViewScreen(String url, JSONObject properties) {
    }
}
