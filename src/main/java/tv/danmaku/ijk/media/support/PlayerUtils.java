/*
 * Maps an activity's current display rotation to the matching ActivityInfo orientation constant,
 * after first working out whether the device is naturally portrait or landscape.
 */
package tv.danmaku.ijk.media.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * Screen helpers of the player.
 */
public class PlayerUtils {

    /**
     * The activity's current screen orientation as an ActivityInfo constant:
     * SCREEN_ORIENTATION_PORTRAIT (1), SCREEN_ORIENTATION_LANDSCAPE (0),
     * SCREEN_ORIENTATION_REVERSE_PORTRAIT (9) or SCREEN_ORIENTATION_REVERSE_LANDSCAPE (8), from the
     * display rotation and the device's natural orientation (a tablet is naturally landscape).
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the size as currently rotated, so width and height swap at 90 and 270
        // degrees.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width == height) {
            // A square display tells nothing by its size; the configuration does.
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // At 0 or 180 degrees the current shape is the natural one, and at 90 or 270 it is
        // swapped. A phone of 1080 by 2340 turned to ROTATION_90 reports width 2340 over height
        // 1080, so it counts as naturally portrait and the result is LANDSCAPE.
        boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
        if (naturalPortrait) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // A naturally landscape device turned 90 degrees stands upright, hence PORTRAIT. A
            // tablet of 1920 by 1200 at ROTATION_0 is not naturally portrait and falls to the
            // default, LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }
}
