package com.dalvavex.report;

import android.content.Context;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.qihoo.stats.agent.StatAgent;

/**
 * Reports a failure (request errors, play errors) to the stats agent as an error record: the
 * message is the error text, the tag ("list", "geturl", "play_error", ...) its label.
 */
public class ErrorReporter {

    public static void report(String tag, String message) {
        Logger2.e(tag, message);
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        StatAgent.sendEventWithLabel(context, message, tag);
    }
}
