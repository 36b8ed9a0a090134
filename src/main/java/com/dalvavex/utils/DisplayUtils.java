/*
 * Converts dp to whole pixels by scaling with the display density and rounding. The Context forms
 * read that context's metrics, and the others go through getDisplayMetrics. The dpToPx, dipToPx
 * and dip2px forms only forward to dp2px.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion. The forms without a Context use the SDK's application context.
 */
public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics() {
        Context context = AppContextHolder.getContext();
        // When the holder returns null, the system resources are used, so conversion still works,
        // though with the system display's metrics.
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    private static int toPx(DisplayMetrics dm, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * dm.density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static int dp2px(float dp) {
        return toPx(getDisplayMetrics(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }
}
