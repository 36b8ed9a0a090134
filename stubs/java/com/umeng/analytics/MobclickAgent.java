/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The SDK reports to its maker's
 * analytics servers, which are not here: page sessions and events are accepted and dropped.
 * Only the members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Start of a page session; no service records it. */
    public static void onResume(Context context) {
    }

    /** End of a page session; no service records it. */
    public static void onPause(Context context) {
    }

    /** A counted event; dropped, there is no service to send it to. */
    public static void onEvent(Context context, String eventId) {
    }

    /** A counted event with attributes; dropped, there is no service to send it to. */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    /** Ends the signed-in user profile; there is no profile here to end. */
    public static void onProfileSignOff() {
    }
}
