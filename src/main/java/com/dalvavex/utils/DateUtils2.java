package com.dalvavex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the comment service: parsing its "yyyy-MM-dd HH:mm:ss" texts and showing a post time
 * relative to now.
 */
public class DateUtils2 {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Epoch milliseconds given as text, formatted with pattern; "" when the text is no number.
     */
    public static String formatDate(String millisText, String pattern) {
        if (millisText == null) {
            return "";
        }
        try {
            long millis = Long.parseLong(millisText.trim());
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The text read with pattern, null when it does not match. */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Same as {@link #parse(String, String)}. */
    public static Date toDate(String text, String pattern) {
        return parse(text, pattern);
    }

    /** The text read with pattern as epoch milliseconds, 0 when it does not match. */
    public static long parseTime(String text, String pattern) {
        Date date = parse(text, pattern);
        return date == null ? 0L : date.getTime();
    }

    /** A post time relative to now, see {@link #formatTime(long)}; "" for null. */
    public static String format(Date date) {
        return date == null ? "" : formatTime(date.getTime());
    }

    /** Same as {@link #format(Date)}. */
    public static String formatDate(Date date) {
        return format(date);
    }

    /**
     * A post time relative to now: "刚刚" under a minute, "N分钟前" under an hour, "N小时前" under
     * a day, "昨天 HH:mm" for yesterday, "MM-dd HH:mm" within this year, else "yyyy-MM-dd";
     * "" for 0 (unknown).
     */
    public static String formatTime(long timeMs) {
        if (timeMs <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = now - timeMs;
        if (diff >= 0 && diff < MINUTE) {
            return "\u521a\u521a";
        }
        if (diff >= 0 && diff < HOUR) {
            return diff / MINUTE + "\u5206\u949f\u524d";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMs);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (diff >= 0 && diff < DAY && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return diff / HOUR + "\u5c0f\u65f6\u524d";
        }
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "\u6628\u5929 " + new SimpleDateFormat("HH:mm", Locale.US).format(then.getTime());
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(then.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(then.getTime());
    }
}
