/*
 * Turns an event request into a stored record without blocking the caller. The caller's thread
 * captures what depends on it: the context kind, the call stack and the start time. A task on the
 * single-thread reportExecutor then checks the switch and sampling plan, builds the event with
 * EventBuilder and hands it to EventManager, so tasks run one at a time in submission order.
 * Depending on the level or debug state, an immediate upload follows.
 */
package com.qihoo.stats.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.EventBuilder;
import com.qihoo.stats.agent.util.EventRecorder;
import com.qihoo.stats.agent.util.ExtraStore;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.report.store.EventManager;
import com.qihoo.stats.agent.AppState;
import com.qihoo.stats.agent.EventCallback;
import com.qihoo.stats.agent.SafeTask;
import com.qihoo.stats.agent.StatAgent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EventReporter {

    /**
     * One worker thread for every event queued here, so building and storing these events never
     * overlap each other.
     */
    public static ExecutorService reportExecutor = Executors.newSingleThreadExecutor();

    /**
     * Report a custom event.
     */
    public static void report(Context context,
                       String type, String pid, HashMap<String, String> value,
                       int capacity,
                       StatAgent.DataLevel level, StatAgent.ReportStrategy plan,
                       String version,
                       EventCallback eventCallback) {
        // checkFullUpload is always true on this path, so the report policy is checked after
        // storing.
        reportEvent(context, type, pid, value, capacity, level, plan, version, eventCallback, true);
    }

    /**
     * Builds and stores the event on {@link #reportExecutor}.
     */
    public static void reportEvent(Context context,
                            final String type, final String pid, final HashMap<String, String> value,
                            final int capacity,
                            final StatAgent.DataLevel level, final StatAgent.ReportStrategy plan,
                            final String version,
                            final EventCallback eventCallback,
                            final boolean checkFullUpload) {

        LogUtil.debug("Event", "onEvent:" + type + ",DataUploadLevel:" + level.name());

        StatAgent.init(context);

        // Only ctx is captured by the task; the passed context is used here just to classify the
        // caller.
        final Context ctx = ContextUtil.getAppContext(context);
        final boolean isActivity = context instanceof Activity;
        final boolean isBackgroundTask =
                !isActivity && (context instanceof Service);
        // The call stack is only captured when neither an Activity nor a Service is given
        final StackTraceElement[] stack =
                !isActivity && !isBackgroundTask ? Thread.currentThread().getStackTrace() : null;
        // Taken before queueing, so the time given to EventBuilder is when the call was made, not
        // when the worker reached it.
        final long start = System.currentTimeMillis();

        SafeTask safeTask = new SafeTask() {
            @Override
            public void runTask() throws Throwable {
                try {
                    // Switch 16 must be on, and then the sampling plan decides by name whether
                    // this event is kept; if either check fails, the event is dropped without any
                    // log of failure.
                    if (ContextUtil.getSwitches(ctx).isEnabled(16)) {
                        boolean report = ContextUtil.shouldReport(ctx, plan.name());
                        LogUtil.debug("Event", "SamplingPlan:" + plan.name() + ",shouldReport:" + report);

                        if (report) {
                            boolean isBackground = isBackgroundTask;
                            // For callers other than a Service, the flag comes from whether the
                            // captured stack passes through StatAgent.onEvent; for an Activity
                            // that stack is null.
                            if (!isBackground) {
                                isBackground = LogUtil.isCalledFrom(null, stack,
                                        StatAgent.class.getName(), "onEvent");
                            }

                            ExtraStore.setFlag(ctx, isBackground);

                            JSONObject object = EventBuilder.buildEvent(ctx, type, pid, value,
                                    capacity, version, eventCallback, start);

                            // Stored at L5 whatever level was requested; the level only chooses
                            // the immediate upload below.
                            EventManager.sendEvent(ctx, object, checkFullUpload,
                                    StatAgent.DataLevel.L5);

                            // L9 events, or any event while debug mode is on and the network is
                            // up, are marked "L9" and uploaded at once with true.
                            if (level == StatAgent.DataLevel.L9) {
                                EventRecorder.mark(ctx, "L9");
                                LogUtil.upload(ctx, true);
                            } else if (AppState.isDebugEnabled(ctx) && LogUtil.isNetworkAvailable(ctx)) {
                                EventRecorder.mark(ctx, "L9");
                                LogUtil.upload(ctx, true);
                            }
                        }
                    }
                } catch (Throwable e) {
                    try {
                        // Report flag 2 decides whether the failure's stack trace is itself sent
                        // as a "dcsdk" event; errors raised while doing that are dropped.
                        if (LogUtil.hasFlag(ContextUtil.getReportFlags(ctx), 2)) {
                            StatAgent.sendEventWithLabel(ctx, LogUtil.getStackTrace(e), "dcsdk");
                        }
                        LogUtil.debug("Event", "", e);
                    } catch (Throwable ignored) {
                    }
                }
            }
        };
        reportExecutor.execute(safeTask);
    }
}
