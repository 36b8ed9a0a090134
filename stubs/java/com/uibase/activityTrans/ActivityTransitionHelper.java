/*
 * Replacement for the uibase UI library's transition starter
 * (com.uibase.activityTrans.ActivityTransitionHelper), an in-house library no registry serves.
 * Records where the tapped view is on screen and a picture of it (with the cover url) for
 * TransitionManager, then starts the Intent without the window animation, so the opened screen's
 * cover transition is the one seen.
 */
package com.uibase.activityTrans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.uibase.activityTrans.model.TransitionInfo;

public class ActivityTransitionHelper {

    private ActivityTransitionHelper() {
    }

    public static void startActivity(Activity activity, Intent intent, View view, String coverUrl) {
        TransitionManager.getInstance().prepare(record(view, coverUrl));
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startActivityForResult(Activity activity, Intent intent, View view, String coverUrl,
            int requestCode) {
        TransitionManager.getInstance().prepare(record(view, coverUrl));
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    private static TransitionInfo record(View view, String coverUrl) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return new TransitionInfo(coverUrl, null, null);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));
        return new TransitionInfo(coverUrl, bounds, snapshot);
    }
}
