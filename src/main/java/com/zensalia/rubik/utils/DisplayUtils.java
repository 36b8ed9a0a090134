/*
 * Static, stateless helpers for the UI: short toasts, a check for 11-digit mobile numbers,
 * dp-to-pixel and screen metrics, cutting a URL down to its scheme and authority, and formatting
 * counts. Each reads only from the given Context or argument.
 */
package com.zensalia.rubik.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 显示相关的工具：提示、尺寸换算、屏幕信息与常用的文字处理
 */
public class DisplayUtils {

    /**
     * 11位手机号，1开头，第二位3-9
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int msgRes) {
        Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE_NUMBER.matcher(phone).matches();
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度（px），系统未提供时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system defines no such dimen.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 链接的根地址，如 "https://host:8080/a/b.apk" 得到 "https://host:8080/"，用作 Retrofit 的 baseUrl；
     * 不是带协议和主机的链接时返回null
     */
    public static String getBaseUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Rejects relative paths and schemes with no host, such as "mailto:x", whose authority is
        // null.
        if (uri.getScheme() == null || uri.getAuthority() == null || uri.getAuthority().length() == 0) {
            return null;
        }
        // Path, query and fragment are dropped; Retrofit requires the trailing slash on a baseUrl.
        return uri.getScheme() + "://" + uri.getAuthority() + "/";
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * 次数显示：一万以下原样，一万起以"万"为单位保留一位小数，如 "12345" 得到 "1.2万"；
     * 不是数字时原样返回，null 为 "0"
     */
    public static String formatCount(String count) {
        if (count == null) {
            return "0";
        }
        try {
            // trim lets surrounding spaces through, and the number is printed again, so "00123"
            // becomes "123".
            long number = Long.parseLong(count.trim());
            if (number < 10000) {
                return String.valueOf(number);
            }
            // The pattern "0.#" keeps at most one decimal and drops a trailing zero: 12345 gives
            // 1.2345 and "1.2万", while 20000 gives "2万".
            return new DecimalFormat("0.#").format(number / 10000.0) + "万";
        } catch (NumberFormatException e) {
            return count;
        }
    }
}
