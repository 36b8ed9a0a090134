package com.dalvavex.report;

import android.content.Context;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.qihoo.stats.agent.StatAgent;

import java.util.HashMap;

/**
 * Reports what the user does with a video on a page to the stats agent, as event "action":
 * a row shown on a page (page, address, referrer), or a play action (action, page, video id and
 * what came before).
 */
public class ActionReporter {

    static final String EVENT_ID = "action";

    /** A row shown: the page ("v_detail"), the video's address and the referrer. */
    public static void report(String page, String url, String refer) {
        HashMap<String, String> values = new HashMap<>();
        values.put("page", nonNull(page));
        values.put("url", nonNull(url));
        values.put("refer", nonNull(refer));
        send(values);
    }

    /** A play action ("playvideo", ...) on a page for a video, after the action {@code before}. */
    public static void report(String action, String page, String videoId, String before) {
        HashMap<String, String> values = new HashMap<>();
        values.put("act", nonNull(action));
        values.put("page", nonNull(page));
        values.put("vid", nonNull(videoId));
        values.put("bef", nonNull(before));
        send(values);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static void send(HashMap<String, String> values) {
        Context context = AppContextHolder.getContext();
        Logger2.debug("ActionReporter", values.toString());
        if (context != null) {
            StatAgent.onEvent(context, EVENT_ID, values);
        }
    }
}
