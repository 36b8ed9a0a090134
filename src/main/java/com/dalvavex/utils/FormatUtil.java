package com.dalvavex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Display forms of counts, play positions and times.
 */
public class FormatUtil {

    private static final long TEN_THOUSAND = 10000L;
    private static final long HUNDRED_MILLION = 100000000L;

    /**
     * A count as shown in lists: below 10 000 the plain number; below 100 million the number of ten
     * thousands through wanFormat ("%1$d万", an integer argument); else the number of hundred
     * millions with one decimal through yiFormat ("%1$s亿", a text argument).
     */
    public static String formatCount(long count, String wanFormat, String yiFormat) {
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        if (count < HUNDRED_MILLION) {
            return String.format(Locale.US, wanFormat, count / TEN_THOUSAND);
        }
        long tenths = count * 10 / HUNDRED_MILLION;
        String yi = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return String.format(Locale.US, yiFormat, yi);
    }

    /**
     * A play position or length in whole seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A moment (epoch milliseconds) relative to now: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" under a day, then "MM-dd" within this year, else "yyyy-MM-dd".
     */
    public static String formatTime(long timeMs) {
        long now = System.currentTimeMillis();
        long diff = now - timeMs;
        if (diff >= 0) {
            if (diff < 60 * 1000L) {
                return "\u521a\u521a";
            }
            if (diff < 3600 * 1000L) {
                return diff / (60 * 1000L) + "\u5206\u949f\u524d";
            }
            if (diff < 24 * 3600 * 1000L) {
                return diff / (3600 * 1000L) + "\u5c0f\u65f6\u524d";
            }
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMs);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        String pattern = then.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMs));
    }

    /**
     * A length of time in milliseconds, in words: "N秒", "N分钟", "N分钟N秒", "N小时N分钟".
     */
    public static String formatDuration(long durationMs) {
        long total = Math.max(0L, durationMs / 1000L);
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        if (h > 0) {
            return h + "\u5c0f\u65f6" + m + "\u5206\u949f";
        }
        if (m > 0) {
            return s > 0 ? m + "\u5206\u949f" + s + "\u79d2" : m + "\u5206\u949f";
        }
        return s + "\u79d2";
    }
}
