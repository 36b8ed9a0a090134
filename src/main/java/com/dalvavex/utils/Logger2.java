/*
 * Sends SDK log lines to logcat, to an appended file, or both, as chosen by two switches set in
 * configure. Every level method ends in write, which adds a throwable's stack trace and then sends
 * the text to each enabled output. File lines are queued to one background thread that stamps and
 * appends each one. init must run after configure with file logging on; otherwise appendToFile
 * finds no file or executor and drops the file lines, while logcat output needs only configure.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log of the video SDK. VideoSdk.init configures it from the "enables" section of
 * sdk_user_key.json: "uselogcat" sends the lines to logcat, "usefilelog" appends them to
 * <files dir>/qvideosdk/log/video_sdk.log. With both off nothing is written.
 */
public class Logger2 {

    private static final String DEFAULT_TAG = "VideoSdk";
    private static final String LOG_FILE = "video_sdk.log";

    /**
     * The switches are volatile so that a value set on one thread is seen by threads logging on
     * others.
     */
    private static volatile boolean useLogCat = false;
    private static volatile boolean useFileLog = false;
    private static volatile File logFile;
    /**
     * This field is created by the first successful init with file logging on and is never shut
     * down. Being single-threaded, it writes file lines in the order they were queued.
     */
    private static ExecutorService fileWriter;

    public static void configure(boolean logCat, Boolean fileLog) {
        useLogCat = logCat;
        // A null fileLog counts as off.
        useFileLog = fileLog != null && fileLog;
    }

    /**
     * Opens the log file when file logging is on. Call after configure.
     */
    public static synchronized void init(Context context) {
        if (!useFileLog || context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "qvideosdk" + File.separator + "log");
        // If mkdirs fails, logFile and fileWriter stay as they were, so without an earlier
        // successful init every file line is dropped.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(DEFAULT_TAG, "cannot create log dir " + dir);
            return;
        }
        logFile = new File(dir, LOG_FILE);
        // A repeat init keeps the existing writer thread and only points logFile at the new path.
        if (fileWriter == null) {
            fileWriter = Executors.newSingleThreadExecutor();
        }
    }

    /** True when any log output is on. */
    public static boolean isEnabled() {
        return useLogCat || useFileLog;
    }

    /** True when the SDK runs with debug logging (logcat) on; callers then add debug-only output. */
    public static boolean isDebug() {
        return useLogCat;
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    /**
     * A line under the SDK's own tag; {@code error} picks the error level instead of debug.
     */
    public static void log(boolean error, String msg) {
        write(error ? Log.ERROR : Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    /**
     * Logs a failed assumption, with the caller's stack, at error level.
     */
    public static void assertTrue(boolean condition) {
        if (!condition) {
            // The AssertionError is never thrown; it only captures the caller's stack for the
            // logged text.
            write(Log.ERROR, DEFAULT_TAG, "assertion failed", new AssertionError());
        }
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // Returning here skips building the message and the stack text when all output is off.
        if (!useLogCat && !useFileLog) {
            return;
        }
        String t = tag == null ? DEFAULT_TAG : tag;
        String m = msg == null ? "null" : msg;
        if (tr != null) {
            m = m + '\n' + Log.getStackTraceString(tr);
        }
        if (useLogCat) {
            Log.println(priority, t, m);
        }
        if (useFileLog) {
            appendToFile(priority, t, m);
        }
    }

    private static void appendToFile(final int priority, final String tag, final String msg) {
        // Both shared fields are read into locals once, so the null check and the queued task use
        // the same pair even if init runs meanwhile.
        final File file = logFile;
        final ExecutorService executor = fileWriter;
        if (file == null || executor == null) {
            return;
        }
        // The time is read on the caller's thread, so the stamp shows when the line was logged,
        // not when the queue reached it.
        final long time = System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
                FileWriter out = null;
                try {
                    // The file is opened in append mode and closed after every line, so no handle
                    // stays open between lines and each line is on disk once its task ends.
                    out = new FileWriter(file, true);
                    out.write(stamp + " " + levelName(priority) + "/" + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    // A failed write is reported to logcat even when logcat output is off, and
                    // that line is lost.
                    Log.w(DEFAULT_TAG, "log file write failed", e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * DEBUG and any priority not listed map to D.
     */
    private static String levelName(int priority) {
        switch (priority) {
            case Log.ERROR:
                return "E";
            case Log.WARN:
                return "W";
            case Log.INFO:
                return "I";
            default:
                return "D";
        }
    }
}
