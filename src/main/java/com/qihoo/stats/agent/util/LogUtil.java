package com.qihoo.stats.agent.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.device.DeviceId;
import com.qihoo.stats.agent.StatAgent;
import com.qihoo.stats.agent.AppState;
import com.qihoo.stats.agent.core.ReportSender;
import com.qihoo.stats.timer.ReportTimer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Log, encoding and upload helpers of the agent. Records and upload contents are encoded as
 * Base64 (no line breaks) of the UTF-8 JSON text.
 */
public class LogUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int TIME_OUT = 30 * 1000;

    public static void debug(String tag, String msg) {
        if (StatAgent.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (StatAgent.isDebugMode()) {
            Log.d(tag, msg, t);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** True when the stack (or, if null, the thread's) passes through className.method. */
    public static boolean isCalledFrom(Thread thread, StackTraceElement[] stack, String className, String method) {
        StackTraceElement[] s = stack != null ? stack
                : (thread != null ? thread.getStackTrace() : Thread.currentThread().getStackTrace());
        for (StackTraceElement e : s) {
            if (e.getClassName().equals(className) && e.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** The app key from the manifest meta-data "qhstat_appkey", null when absent. */
    public static String getAppKey(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("qhstat_appkey");
        } catch (Throwable t) {
            return null;
        }
    }

    /** "m2": MD5 of the Android ID and the device model. */
    public static String getM2(Context context) throws Exception {
        String raw = DeviceId.getId(context, DeviceId.IdType.AndroidID) + android.os.Build.MODEL;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(raw.getBytes(UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : md5) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static String getCurrentActivityName(Context context) {
        return context instanceof Activity ? ((Activity) context).getLocalClassName() : context.getClass().getName();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Data may go out: a network is there and the app did not block reporting. */
    public static boolean canUpload(Context context) {
        return isNetworkAvailable(context) && !AppState.isReportBlocked(context);
    }

    /** 1 = upload as events come (real time), 0 = on the report timer (the default). */
    public static int getReportPolicy(Context context) {
        return (int) Long.parseLong(EventRecorder.getString(context, "local_report_policy", "0"));
    }

    /** Seconds between two timer uploads of the level. */
    public static long getReportInterval(Context context, StatAgent.DataLevel level) {
        return ConfigStore.getLong(context, "report_interval_" + level.name(), 600L);
    }

    /** Seconds between two merges of the level's data files into the report file. */
    public static long getMergeInterval(Context context, StatAgent.DataLevel level) {
        return ConfigStore.getLong(context, "merge_interval_" + level.name(), 24L * 3600L);
    }

    /**
     * now true: the stored data is sent at once (on the agent's executor, one process at a time);
     * false: the report timer sends it on its schedule.
     */
    public static void upload(final Context context, boolean now) {
        if (!now) {
            ReportSender.getInstance().start(context);
            return;
        }
        com.qihoo.stats.event.EventReporter.reportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileLock lock = FileLock.obtain(context, "report");
                if (!lock.tryLock()) {
                    lock.close();
                    return;
                }
                try {
                    EventRecorder.flush(context);
                    com.qihoo.report.store.EventManager.flushPending(context);
                    com.qihoo.network.ReportManager.sendStoredData();
                } catch (Throwable t) {
                    error("Upload", "", t);
                } finally {
                    lock.unlock();
                    lock.close();
                }
            }
        });
    }

    /** Sends everything stored now, also the data still waiting for its merge. */
    public static void uploadAll(Context context, boolean now) {
        upload(context, now);
    }

    /** The report timer starts over with the configured interval. */
    public static void resetReportSchedule(Context context) {
        ReportTimer timer = ReportTimer.getInstance(context);
        timer.stop();
        ReportSender.getInstance().start(context);
    }

    public static String encode(String text) {
        return bytesToString(Base64.encode(text.getBytes(UTF8), Base64.NO_WRAP));
    }

    public static byte[] encodeToBytes(String text) {
        return stringToBytes(encode(text));
    }

    public static String decode(byte[] data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), UTF8);
    }

    public static String bytesToString(byte[] data) {
        return new String(data, UTF8);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(UTF8);
    }

    /** The bytes as text for a log line. */
    public static String dumpBytes(byte[] data) {
        return data == null ? "null" : data.length + " bytes: " + bytesToString(data);
    }

    /**
     * Sends payload (a form body) and returns the connection for its response; the caller
     * disconnects it.
     */
    public static HttpURLConnection post(String url, String method, String payload, String charset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
        byte[] body = payload.getBytes(charset);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return conn;
    }
}
