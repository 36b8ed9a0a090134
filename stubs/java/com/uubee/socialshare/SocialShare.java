/*
 * Stand-in for the uubee social share SDK (com.uubee.socialshare.SocialShare), which no registry
 * serves. showShareDialog shows the platform choice (WeChat, Moments, QQ, QZone); a pick goes to the
 * interceptor, and if it does not take the share, to shareToPlatform. This build carries no
 * platform share SDK and no target app is installed here, so shareToPlatform reports what the
 * platform call returns, a failure, through the ShareListener (on the main thread, after the call
 * returns). Only the members the app calls.
 */
package com.uubee.socialshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SocialShare {

    private static final String[] PLATFORM_LABELS = {"微信", "朋友圈", "QQ", "QQ空间"};

    private static ShareListener shareListener;

    private SocialShare() {
    }

    /** The listener that gets the result of the next shares. */
    public static void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    /** Lets the user pick a platform, then shares there unless the interceptor takes it. */
    public static void showShareDialog(final Activity activity, final String title, final String content,
            final String url, final String imageUrl, final ShareInterceptor interceptor) {
        final SharePlatform[] platforms = SharePlatform.values();
        new AlertDialog.Builder(activity)
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharePlatform platform = platforms[which];
                        if (interceptor != null
                                && interceptor.shouldIntercept(title, content, url, imageUrl, platform)) {
                            return;
                        }
                        shareToPlatform(activity, title, content, url, imageUrl, platform);
                    }
                })
                .show();
    }

    /**
     * Shares to the platform's app. No platform SDK or target app is here, so the platform call
     * fails and onShareFailure is reported.
     */
    public static void shareToPlatform(Activity activity, String title, String content, String url,
            String imageUrl, final SharePlatform platform) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShareListener listener = shareListener;
                if (listener != null) {
                    listener.onShareFailure(platform);
                }
            }
        });
    }

    /**
     * Results of platform activities come back here; no platform activity is started by these
     * stand-ins, so there is none to handle.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
